/*
 * Parses the nested "userInfo" object into a Trainer, or returns the "msg" string when that key is
 * present. A success response without "userInfo" throws JSONException.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.Trainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练显示解析器
 */
public class TrainerInfoParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			String userinfoJson = json.getString("userInfo");
			Trainer trainerInfo = JSON.parseObject(userinfoJson, Trainer.class);
			result = trainerInfo;
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
