/*
 * Returns the response string unchanged, without parsing or validating it; null passes through.
 */
package com.gallalix.parser;

import org.json.JSONException;

public class ModifyUserInfoParse extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {		
			return str;						
		}
	
	
}
