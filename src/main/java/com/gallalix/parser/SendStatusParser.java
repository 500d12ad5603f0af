/*
 * Maps the entire response object onto a SendStatus with fastjson. If a "msg" key exists, that
 * string is returned and no SendStatus is built.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.SendStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SendStatusParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if(!json.has("msg")){
			SendStatus sendStatus=JSON.parseObject(jsonStr, SendStatus.class);
			result=sendStatus;
		}else{
			String msg=json.getString("msg");
			result=msg;
		}
		return result;
	}
	
}
