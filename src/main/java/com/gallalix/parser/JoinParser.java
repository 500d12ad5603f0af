/*
 * Returns the response string unchanged, without parsing or validating it; null passes through.
 */
package com.gallalix.parser;

public class JoinParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) {		
		return str;
	}
	
}
