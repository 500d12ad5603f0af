/*
 * Maps the whole reply body onto one Userimg_vo with fastjson, after org.json has checked for a
 * msg key, so the body is parsed twice. The caller tells the two outcomes apart with instanceof
 * String.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.Userimg_vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的图片动态（getUserImgList）。
 * 回复：{"ack":"200","backGroupImg":"...","sysTime":"...","list":[{"userId","userName","headImg","imgType",
 * "activityId","activityContent","circleId","circleContent","modifyTime","imgList":[{"thumbUrl","orientUrl"}]}]}，
 * 出错时 {"msg":"..."}。返回 Userimg_vo，出错时返回 msg。
 */
public class UserImgParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			return JSON.parseObject(str, Userimg_vo.class);
		} else {
			return json.getString("msg");
		}
	}

}
