/*
 * Passes the response string through unparsed, turning null into an empty string.
 */
package com.gallalix.parser;

import org.json.JSONException;

public class FindInfoParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		if(str != null ) {
			return str;
		} else {
			return "";
		}
	}
	
}
