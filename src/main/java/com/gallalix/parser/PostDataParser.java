/*
 * Maps the entire response onto a PostInfo unless it carries "msg", which is returned as a String
 * instead. The text is parsed twice: once by org.json for the key check, then by fastjson.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.PostInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDataParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if(!json.has("msg")){
			PostInfo postReply=JSON.parseObject(jsonStr, PostInfo.class);
			result=postReply;
		}else{
			String msg=json.getString("msg");
			result=msg;
		}
		return result;
	}

}
