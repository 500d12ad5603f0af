/*
 * Reads the "userList" array into FollowUserItem beans and returns them as an ArrayList; a "msg"
 * reply returns that string.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.FollowUserItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUserParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			String userList = json.getString("userList");
			// The cast relies on parseArray's list being an ArrayList, otherwise a
			// ClassCastException follows.
			return (ArrayList<FollowUserItem>) JSON.parseArray(userList, FollowUserItem.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
