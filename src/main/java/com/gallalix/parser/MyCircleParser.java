/*
 * Returns the "msg" text when present, otherwise the parsed org.json JSONObject for the caller to
 * read.
 */
package com.gallalix.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (json.has("msg")) {
			String msg = json.getString("msg");
			return msg;						
		} else {
			return  json;
		}
	}
	
}
