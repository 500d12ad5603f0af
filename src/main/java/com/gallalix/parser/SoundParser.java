/*
 * Maps the whole response onto a Sound object. If a "msg" key is present, that string is returned
 * instead.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.Sound;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if(!json.has("msg")){
			Sound sound=JSON.parseObject(jsonStr, Sound.class);
			result=sound;
		}else{
			String msg=json.getString("msg");
			result=msg;
		}
		return result;
	}

}
