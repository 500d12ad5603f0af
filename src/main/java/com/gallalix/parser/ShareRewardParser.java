/*
 * Maps the full response onto a ShareRewardSum, or returns the "msg" string when that key is
 * present. The key alone decides which happens, even if other fields are sent as well.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.ShareRewardSum;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRewardParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			ShareRewardSum shareRewardSum = JSON.parseObject(jsonStr, ShareRewardSum.class);
			result = shareRewardSum;
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
