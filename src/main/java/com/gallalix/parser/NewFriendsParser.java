/*
 * Returns the "requestList" array as an ArrayList of NewFriend, or the "msg" string when that key
 * is present.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.NewFriend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			String requestListJson = json.getString("requestList");
			List<NewFriend> newFriendsList = JSON.parseArray(requestListJson, NewFriend.class);
			// The cast needs the list built by fastjson to be an ArrayList at runtime. Any other
			// List type throws ClassCastException here.
			ArrayList<NewFriend> newFriendArrayList=(ArrayList<NewFriend>) newFriendsList;
			result = newFriendArrayList;
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
