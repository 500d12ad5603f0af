/*
 * Converts the "commentList" array of the reply into a list of Comment beans, or returns the "msg"
 * text when that key exists.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.Comment;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			// A missing "commentList" throws JSONException.
			String commentList = json.getString("commentList");
			return JSON.parseArray(commentList, Comment.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
