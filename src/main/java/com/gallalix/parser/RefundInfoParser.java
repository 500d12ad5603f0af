/*
 * Extracts the nested "refundInfo" value and maps it to a RefundInfo, or returns the "msg" string.
 * On the success path, a missing "refundInfo" key throws JSONException.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.RefundInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundInfoParser extends BaseParser<Object> {
	@Override
	public Object parseJSON(String s) throws JSONException {
		JSONObject json = new JSONObject(s);
		Object result = null;
		String  msg=null;
		if(!json.has("msg")){
			msg = json.getString("refundInfo");
			RefundInfo refundInfo =JSON.parseObject(msg,RefundInfo.class);
			result = refundInfo;
		}else{
			msg = json.getString("msg");
			result = msg;
		}
		return result;
	}
}
