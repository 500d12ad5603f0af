/*
 * Hand-maps the "groupInfo" object of a reply into a MyGroupsObj with org.json, copying each
 * scalar field only when its key exists and turning the optional "membersList" array into Friend
 * entries. A reply with a "msg" key returns that string instead. Absent keys leave the matching
 * setter uncalled, so the object keeps whatever defaults MyGroupsObj has.
 */
package com.gallalix.parser;

import com.gallalix.model.MyGroupsObj;
import com.gallalix.vo.Friend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupInfoListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			// Required: getJSONObject throws JSONException if "groupInfo" is missing or is not a
			// JSON object.
			JSONObject GroupInfoJsonObj = json.getJSONObject("groupInfo");

			
			MyGroupsObj obj = new MyGroupsObj();
			if (GroupInfoJsonObj.has("adminCount")) {
				obj.setAdminCount(GroupInfoJsonObj.getString("adminCount"));
			}
			if (GroupInfoJsonObj.has("memberCreateUserId")) {
				obj.setMemberCreateUserId(GroupInfoJsonObj.getString("memberCreateUserId"));
			}
			if (GroupInfoJsonObj.has("memberCreateNickName")) {
				obj.setMemberCreateNickName(GroupInfoJsonObj.getString("memberCreateNickName"));				
			}
			if (GroupInfoJsonObj.has("memberCreateHeadImg")) {
				obj.setMemberCreateHeadImg(GroupInfoJsonObj.getString("memberCreateHeadImg"));
			}
			if (GroupInfoJsonObj.has("count")) {
				obj.setCount(GroupInfoJsonObj.getString("count"));
			}
			if (GroupInfoJsonObj.has("groupTitle")) {
				obj.setGroupTitle(GroupInfoJsonObj.getString("groupTitle"));
			}
			if (GroupInfoJsonObj.has("createTime")) {
				obj.setCreateTime(GroupInfoJsonObj.getString("createTime"));
			}
			if (GroupInfoJsonObj.has("groupDes")) {
				obj.setGroupDes(GroupInfoJsonObj.getString("groupDes"));
			}
			if (GroupInfoJsonObj.has("groupNode")) {
				obj.setGroupNode(GroupInfoJsonObj.getString("groupNode"));
			}
			if (GroupInfoJsonObj.has("groupId")) {
				obj.setGroupId(GroupInfoJsonObj.getString("groupId"));
			}
			if (GroupInfoJsonObj.has("groupNotice")) {
				obj.setGroupNotice(GroupInfoJsonObj.getString("groupNotice"));
			}
			if (GroupInfoJsonObj.has("groupActor")) {
				obj.setGroupActor(GroupInfoJsonObj.getString("groupActor"));
			}
			if (GroupInfoJsonObj.has("headImg")) {
				obj.setHeadImg(GroupInfoJsonObj.getString("headImg"));
			}
			if (GroupInfoJsonObj.has("orientHeadImg")) {
				obj.setOrientHeadImg(GroupInfoJsonObj.getString("orientHeadImg"));
			}
			// Without "membersList", setMembersList is never called; an empty array sets an empty
			// list.
			if (GroupInfoJsonObj.has("membersList")) {
				JSONArray imgArray = GroupInfoJsonObj.getJSONArray(
						"membersList");
				ArrayList<Friend> membersList = new ArrayList<Friend>();
				for (int j = 0; j < imgArray.length(); j++) {
					// Each element must be an object, or getJSONObject throws; members keep the
					// array order.
					JSONObject jsonObj = imgArray.getJSONObject(j);
					Friend imgItem = new Friend();
					// Only the nickname, user id and both head image fields are copied into each
					// Friend.
					if (jsonObj.has("nickName")) {
						imgItem.setNickName(jsonObj
								.getString("nickName"));
					}
					if (jsonObj.has("userId")) {
						imgItem.setUserId(jsonObj.getString("userId"));
					}
					if (jsonObj.has("headImg")) {
						imgItem.setHeadImg(jsonObj
								.getString("headImg"));
					}
					if (jsonObj.has("orientHeadImg")) {
						imgItem.setOrientHeadImg(jsonObj
								.getString("orientHeadImg"));
					}			
					membersList.add(imgItem);
				}
				obj.setMembersList(membersList);
			}
			
			return obj;

		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
