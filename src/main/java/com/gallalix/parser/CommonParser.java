/*
 * Builds a Common holding the reply's "ack" and, when present, "userType"; a reply with "msg"
 * returns that string and the Common is discarded.
 */
package com.gallalix.parser;

import com.gallalix.vo.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		Common com = new Common();
		if (!json.has("msg")) {
			// Required: getString throws JSONException if "ack" is absent.
			com.setAck( json.getString("ack"));	
			if(json.has("userType")) {
				com.setUserType(json.getString("userType"));
			}
			return com;						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
