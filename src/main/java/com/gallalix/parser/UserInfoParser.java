package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * common/getUserInfo、getUserInfo 的回复，资料各字段在最外层：{"userId": "10001",
 * "nickName": "", "headImg": "", "orientHeadImg": "", "backGroupImg": "", "userType": 0,
 * "sex": -1, "age": "0", "birthday": 0, "entranceTime": 0, "graduateTime": "0",
 * "schoolName": "", "schoolTime": "", "className": "", "schoolEntredList": "",
 * "individuality": "", "homeTown": "", "city": "", "maritalStatus": "", "companyDes": "",
 * "des": "", "admins": "", "remainIncome": "0.00", "imgList": [], "circleList": [],
 * "phoneNum": "...", "isFriend": "0", "isFollowed": "0", "deFriend": "0",
 * "followerCount": 0, "fanCount": 0, "favsCount": 0, "postActivityCount": 0,
 * "activityJoinCount": 0, "userCircleCount": 0, "userFollowSchoolCount": 0}；单位另有
 * "groupName"，phoneNum 只在看自己时才有；出错时为 {"msg": "..."}。
 */
public class UserInfoParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			return JSON.parseObject(str, UserInfo.class);
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}

}
