/*
 * Returns the "userList" array as a list of SearchUser, or the "msg" string when that key is
 * present. A success response without "userList" throws JSONException.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.SearchUser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if(!json.has("msg")){
			String userList=json.getString("userList");
			List<SearchUser> searchUserList=JSON.parseArray(userList, SearchUser.class);
			result=searchUserList;
		}else{
			String msg=json.getString("msg");
			result=msg;
		}
		return result;
	}

}
