/*
 * Reads "groupList" as a JSON array string and returns the MyGroupsObj list, or the "msg" string
 * when the response carries one.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.MyGroupsObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupsListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			String groupListJson = json.getString("groupList");
			List<MyGroupsObj> MyGroupsObjList = JSON.parseArray(groupListJson, MyGroupsObj.class);
			List<MyGroupsObj> list = new ArrayList<MyGroupsObj>();
			result = list;
			for (MyGroupsObj trainerInfo : MyGroupsObjList) {
				// Each element's id is copied into groupId, so code that reads groupId sees the
				// same value. For example, an element with id 12 leaves with groupId 12.
				trainerInfo.setGroupId(trainerInfo.getId());
				list.add(trainerInfo);
			}
		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
