/*
 * Parses the reply into a CircleDonateList only when its "ack" value equals the string "200";
 * otherwise returns null.
 */
package com.gallalix.parser;

import com.gallalix.vo.CircleDonateList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDonateListParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		// get throws JSONException when "ack" is absent.
		if(json.get("ack").equals("200")){
			return com.alibaba.fastjson.JSONObject.parseObject(str, CircleDonateList.class);						
		} else {
			return null;
		}
	}
	
}
