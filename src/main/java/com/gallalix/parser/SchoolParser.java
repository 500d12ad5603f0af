/*
 * Maps the "schoolList" array to whole School objects with fastjson, rather than only names as
 * SchoolParse does. If a "msg" key is present, that string is returned instead and no list is
 * built.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.School;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		List<School> schoolList = null;
		if (!json.has("msg")) {
			String schoolListJSONArray = json.getString("schoolList");
			schoolList = JSON.parseArray(schoolListJSONArray, School.class);
			result= schoolList;
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
