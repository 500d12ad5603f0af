/*
 * Maps the whole reply onto a FileUpload with fastjson; a reply containing a "msg" key is returned
 * as that message string.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.FileUpload;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			return JSON.parseObject(str, FileUpload.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
