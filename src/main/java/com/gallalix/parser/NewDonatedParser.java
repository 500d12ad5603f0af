/*
 * Returns the "shareContent" string on success or the "msg" string otherwise. Both outcomes are
 * Strings, so only the key checked here tells them apart.
 */
package com.gallalix.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDonatedParser extends BaseParser<Object> {
	
	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			result=json.getString("shareContent");
		}else{
			String msg=json.getString("msg");
			result=msg;
		}
		return result;
	}

}
