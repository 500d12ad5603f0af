package com.gallalix.parser;

/**
 * 参加或打赏过的活动（getMyActivitysJoinedList、getUserActivitysDonatedList）。
 * 回复：{"ack":"200","activityList":[{"activityId","activityTitle","modifyTime"}]}，出错时 {"msg":"..."}。
 * 这两个页面自己读 activityList 和 msg，所以返回回复原文。
 */
public class ActivityDonateParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) {
		return str;
	}

}
