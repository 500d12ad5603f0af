/*
 * Every parser here maps a raw response string to one result object.
 */
package com.gallalix.parser;

import org.json.JSONException;

/**
 * Json解析基类
 * 
 */
public abstract class BaseParser<Object> {
	public abstract Object parseJSON(String str) throws JSONException;
}
