/*
 * Turns a group-member response into one flat list of Friend objects, or into the server's "msg"
 * string when that key is present. Creator entries from "creatersList" are added first, then
 * entries from "membersList", so creators always come before members. A user listed in both arrays
 * appears twice, because nothing removes duplicates.
 */
package com.gallalix.parser;

import com.gallalix.vo.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupMemberListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			List<Friend> list = new ArrayList<Friend>();
			result = list;
			// Both arrays are required on the success path: getJSONArray throws JSONException if
			// either one is absent.
			JSONArray creatersListJSONArray=json.getJSONArray("creatersList");
			for (int i = 0; i < creatersListJSONArray.length(); i++) {
				JSONObject jsonObj=creatersListJSONArray.getJSONObject(i);
				Friend aboutMeItem=new Friend();
				// Each field is copied only when its key exists, so a missing key leaves that
				// Friend property at its default.
				if(jsonObj.has("nickName")){
					aboutMeItem.setNickName(jsonObj.getString("nickName"));
				}
				if(jsonObj.has("userId")){
					aboutMeItem.setUserId(jsonObj.getString("userId"));
				}
				if(jsonObj.has("headImg")){
					aboutMeItem.setHeadImg(jsonObj.getString("headImg"));
				}
				if(jsonObj.has("orientHeadImg")){
					aboutMeItem.setOrientHeadImg(jsonObj.getString("orientHeadImg"));
				}
				list.add(aboutMeItem);
			}

			// Member entries are appended to the same list that already holds the creators.
			JSONArray membersListJSONArray=json.getJSONArray("membersList");
			for (int i = 0; i < membersListJSONArray.length(); i++) {
				JSONObject jsonObj=membersListJSONArray.getJSONObject(i);
				Friend aboutMeItem=new Friend();
				if(jsonObj.has("nickName")){
					aboutMeItem.setNickName(jsonObj.getString("nickName"));
				}
				if(jsonObj.has("userId")){
					aboutMeItem.setUserId(jsonObj.getString("userId"));
				}
				if(jsonObj.has("headImg")){
					aboutMeItem.setHeadImg(jsonObj.getString("headImg"));
				}
				if(jsonObj.has("orientHeadImg")){
					aboutMeItem.setOrientHeadImg(jsonObj.getString("orientHeadImg"));
				}
				list.add(aboutMeItem);
			}
		}else{
			String msg=json.getString("msg");
			result=msg;
		}
		return result;
	}

}
