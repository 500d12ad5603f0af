/*
 * Returns the "orderList" array mapped to Order objects by fastjson, or the "msg" string when the
 * response has that key. Callers tell the two outcomes apart by their type.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStudyOrderParse extends BaseParser<Object> {

	@Override
	public Object parseJSON(String s) throws JSONException {
		JSONObject jso = new JSONObject(s);
		String msg = null;
		Object result = null;
		if (!jso.has("msg")) {
			msg = jso.getString("orderList");
			result = JSON.parseArray(msg, Order.class);
		} else {
			msg = jso.getString("msg");
			result = msg;
		}
		return result;
	}

}
