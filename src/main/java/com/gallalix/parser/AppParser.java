/*
 * Maps the whole JSON reply onto an App bean with fastjson, or returns the text under "msg" when
 * that key is present.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.App;

import org.json.JSONException;
import org.json.JSONObject;

public class AppParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			return JSON.parseObject(str, App.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
