/*
 * Maps the entire response onto a TrainerCount with fastjson, or returns the "msg" string when
 * that key is present. The two outcomes differ only in type.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.TrainerCount;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainerCountParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			TrainerCount arGuide = JSON.parseObject(jsonStr, TrainerCount.class);
			result = arGuide;
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
