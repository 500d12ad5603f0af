/*
 * Unwraps the nested "desInfo" object into a DesInfo bean; replies carrying "msg" return the
 * message text, and a missing "desInfo" throws JSONException.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.DesInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取理财详情
 *
 */
public class FinancingDesParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			String desInfoStr = json.getString("desInfo");
			return (DesInfo) JSON.parseObject(desInfoStr, DesInfo.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
