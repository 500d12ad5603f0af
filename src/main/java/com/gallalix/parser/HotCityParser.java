/*
 * Turns the "cityList" array into HotCity beans; when the reply has "msg", its text is returned
 * instead of a list.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.HotCity;

import org.json.JSONException;
import org.json.JSONObject;

public class HotCityParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			String list = json.getString("cityList");
			return JSON.parseArray(list, HotCity.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
