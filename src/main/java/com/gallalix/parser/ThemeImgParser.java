/*
 * Maps the whole response onto a ThemeImg, or returns the raw "msg" value.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.ThemeImg;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeImgParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject jso = new JSONObject(jsonStr);
		Object object =null;
		if (!jso.has("msg")) {
			object = JSON.parseObject(jsonStr, ThemeImg.class);
		}else{
			// get returns the value with its JSON type. A "msg" that is not a string comes back as
			// that type, not as a String.
			object =jso.get("msg");
		}
		return object;
	}

}
