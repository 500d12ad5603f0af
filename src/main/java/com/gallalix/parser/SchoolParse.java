/*
 * Collects just the "schoolName" of each "schoolList" entry into a list of strings, or returns the
 * "msg" string when that key is present.
 */
package com.gallalix.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolParse extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		List<String> schoolList = new ArrayList<>();
		// The result starts out as the list, so an empty "schoolList" yields an empty list. Every
		// entry must contain "schoolName", or getString throws.
		Object result = schoolList;
		if (!json.has("msg")) {
			JSONArray jsoa = json.getJSONArray("schoolList");
			for (int i = 0; i < jsoa.length(); i++) {
				JSONObject jsob = jsoa.getJSONObject(i);
				String schoolName = jsob.getString("schoolName");
				schoolList.add(schoolName);
			}
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
