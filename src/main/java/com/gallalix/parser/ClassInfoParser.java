/*
 * Reads the nested "classInfo" object and maps it to a ClassInfo bean; replies with a "msg" key
 * return that text instead.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.ClassInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfoParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			String classInfoStr = json.getString("classInfo");
			return (ClassInfo) JSON.parseObject(classInfoStr, ClassInfo.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
