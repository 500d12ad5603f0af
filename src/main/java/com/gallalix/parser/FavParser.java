/*
 * Converts the "favList" array into Fav beans; when the reply has a "msg" key, that string is
 * returned instead.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.Fav;

import org.json.JSONException;
import org.json.JSONObject;

public class FavParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			String favList = json.getString("favList");
			return JSON.parseArray(favList, Fav.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
