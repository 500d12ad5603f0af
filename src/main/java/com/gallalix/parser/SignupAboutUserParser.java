/*
 * Returns the "signupList" array as an ArrayList of Signup, or the "msg" string when that key is
 * present.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.Signup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupAboutUserParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			String requestListJson = json.getString("signupList");
			List<Signup> signupListInfoList = JSON.parseArray(requestListJson, Signup.class);
			// This downcast depends on fastjson returning an ArrayList. Any other List
			// implementation raises ClassCastException.
			ArrayList<Signup> signupArrayList=(ArrayList<Signup>) signupListInfoList;
			result = signupArrayList;
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
