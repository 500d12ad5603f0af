/*
 * Extracts the nested "circleInfo" object and maps it to a CircleItem; a reply with a "msg" key
 * yields that string instead.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.CircleItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子item
 *
 */
public class CircleItemParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			// getString throws JSONException if "circleInfo" is missing.
			String circleInfo = json.getString("circleInfo");
			return (CircleItem) JSON.parseObject(circleInfo, CircleItem.class);						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
