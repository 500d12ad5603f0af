/*
 * Maps the login reply, whose fields sit at the top level, straight onto User with fastjson. If
 * the reply has a msg key, it returns that message string instead.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * common/userLogin 的回复：{"userId": "10001", "token": "...", "tokenExpires": 1735660800,
 * "userPwd": "...", "nickName": "", "headImg": "", "orientHeadImg": "", "backGroupImg": "",
 * "userType": 0}，出错时为 {"msg": "..."}。
 */
public class UserParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		// Any reply with msg counts as an error, even if it also carries user fields.
		if (!json.has("msg")) {
			return JSON.parseObject(str, User.class);
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}

}
