/*
 * Returns the "rewardList" array as a list of ShareRewardDetail, or the "msg" string when the
 * server sends one.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.ShareRewardDetail;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDetailParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			// getString throws JSONException if "rewardList" is absent. A response with neither
			// key therefore fails rather than returning null.
			String rewardList = json.getString("rewardList");
			List<ShareRewardDetail> shareRewardDetailList = JSON.parseArray(rewardList, ShareRewardDetail.class);
			result = shareRewardDetailList;
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
