/*
 * Maps the whole reply to MainData; unlike the sibling parsers, a reply with "msg" returns the
 * parsed JSONObject itself, not the string.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.MainData;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDataParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			return JSON.parseObject(str, MainData.class);						
		} else {
			return json;
		}
	}
	
}
