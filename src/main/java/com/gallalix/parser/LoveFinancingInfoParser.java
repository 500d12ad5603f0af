/*
 * Reads the array under "noticeList" and maps each element to a LoveFinancingInfo, returning the
 * ArrayList; a reply holding "msg" returns that string.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.LoveFinancingInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveFinancingInfoParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			// The key is "noticeList"; if it is absent, getString throws JSONException.
			String requestListJson = json.getString("noticeList");
			ArrayList<LoveFinancingInfo> LoveFinancingInfoList = (ArrayList<LoveFinancingInfo>) JSON.parseArray(requestListJson, LoveFinancingInfo.class);			 
			return LoveFinancingInfoList;						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
