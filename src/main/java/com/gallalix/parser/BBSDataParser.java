/*
 * Maps the whole JSON reply onto BBSData with fastjson; any reply carrying a "msg" key is returned
 * as that message string instead.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.BBSData;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSDataParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			return JSON.parseObject(str, BBSData.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
