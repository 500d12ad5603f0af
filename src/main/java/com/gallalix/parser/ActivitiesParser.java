/*
 * Checks the reply with org.json for a msg key, then lets fastjson map the activityList array. The
 * return type is Object, so the caller tells success from failure by testing instanceof String.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.ActivitiesItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园活动列表（getSchoolActivityList）。
 * 回复：{"ack":"200","activityList":[{"activityId","userId","userName","headImg","activityTitle","activityContent",
 * "modifyTime","imgList":[{"thumbUrl","orientUrl"}],...}]}，出错时 {"msg":"..."}。
 * 返回 ArrayList&lt;ActivitiesItem&gt;，出错时返回 msg。
 */
public class ActivitiesParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			// getString throws JSONException when activityList is missing, so a reply with neither
			// msg nor activityList fails instead of yielding an empty list.
			String activityList = json.getString("activityList");
			return (ArrayList<ActivitiesItem>) JSON.parseArray(activityList, ActivitiesItem.class);
		} else {
			return json.getString("msg");
		}
	}

}
