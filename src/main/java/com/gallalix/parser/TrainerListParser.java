/*
 * Looks for msg with org.json, and otherwise has fastjson map trainerList, including each nested
 * classList, into TrainerInfo beans. The caller distinguishes the list from the error text with
 * instanceof.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.TrainerInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练列表（common/findTrainerList）。
 * 回复：{"ack":"200","trainerList":[{"userId","nickName","headImg","trainAge","trainStar","trainPlace","passrate",
 * "distance","classList":[{"classId","serviceType","price",...}]}]}，出错时 {"msg":"..."}。
 * 返回 ArrayList&lt;TrainerInfo&gt;，出错时返回 msg。
 */
public class TrainerListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			// getString throws JSONException if trainerList is absent, so such a reply fails
			// rather than giving an empty list.
			String trainerList = json.getString("trainerList");
			return (ArrayList<TrainerInfo>) JSON.parseArray(trainerList, TrainerInfo.class);
		} else {
			return json.getString("msg");
		}
	}

}
