/*
 * Returns the error text when msg is present; otherwise fastjson maps userList into User beans.
 * Callers test instanceof String to tell which result they got.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户列表，如在线客服（common/searchOnlineCustomService）。
 * 回复：{"ack":"200","userList":[{"userId","nickName","headImg"}]}，出错时 {"msg":"..."}。
 * 返回 ArrayList&lt;User&gt;，出错时返回 msg。
 */
public class UserListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			// Throws JSONException when userList is missing, instead of returning an empty list.
			String userList = json.getString("userList");
			return (ArrayList<User>) JSON.parseArray(userList, User.class);
		} else {
			return json.getString("msg");
		}
	}

}
