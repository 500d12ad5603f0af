/*
 * Uses org.json to look for msg, and otherwise has fastjson map activityList into Activity beans.
 * The caller separates the two results with instanceof String.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.Activity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户发布的活动（getUserActivityList）。
 * 回复：{"ack":"200","activityList":[{"activityId","activityTitle","modifyTime",...}]}，出错时 {"msg":"..."}。
 * 返回 ArrayList&lt;Activity&gt;，出错时返回 msg。
 */
public class ActivityParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			// Throws JSONException if the key is absent, rather than returning an empty list.
			String activityList = json.getString("activityList");
			return (ArrayList<Activity>) JSON.parseArray(activityList, Activity.class);
		} else {
			return json.getString("msg");
		}
	}

}
