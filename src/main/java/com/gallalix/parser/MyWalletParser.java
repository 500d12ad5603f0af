/*
 * Maps the whole response object onto a MyWalletItem with fastjson. If a "msg" key is present,
 * that string is returned instead.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.MyWalletItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			MyWalletItem arGuide =  JSON.parseObject(jsonStr, MyWalletItem.class);
			result = arGuide;
		}else{
			String msg=json.getString("msg");
			result=msg;
		}
		return result;
	}

}
