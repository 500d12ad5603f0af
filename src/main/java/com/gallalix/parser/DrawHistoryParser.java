/*
 * Maps the array under the capitalised key "List" to DrawHistory beans; a reply containing "msg"
 * returns that message string instead.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSONArray;
import com.gallalix.vo.DrawHistory;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawHistoryParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			String drawHistory = json.getString("List");
			return JSONArray.parseArray(drawHistory, DrawHistory.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
