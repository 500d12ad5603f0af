/*
 * Returns the "userList" array as an ArrayList of SchoolFellow, or the "msg" string when that key
 * is present.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.SchoolFellow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFellowParse extends BaseParser<Object> {

	@Override
	public Object parseJSON(String s) throws JSONException {

		JSONObject json = new JSONObject(s);
		Object result = null;
		if (!json.has("msg")) {
			// The cast to ArrayList succeeds only when the list fastjson builds is that class at
			// runtime. A missing "userList" throws JSONException.
			ArrayList<SchoolFellow> followers = (ArrayList<SchoolFellow>) JSON.parseArray(json.getString("userList"), SchoolFellow.class);
			result = followers;
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
