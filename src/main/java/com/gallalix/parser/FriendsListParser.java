/*
 * Parses "friendConversationList" into Friend beans and tags each with sort letters derived from
 * its nickname, returning a new list in the same order; a "msg" reply returns that string.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Friend;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListParser extends BaseParser<Object> {
 
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			String attentionListJson = json.getString("friendConversationList");
			ArrayList<Friend> attention_list = (ArrayList<Friend>) JSON.parseArray(attentionListJson, Friend.class);
			ArrayList<Friend> friendsList = new ArrayList<Friend>();
			for(Friend friends: attention_list) {
				// Non-null results are upper-cased; a null result is stored as null sort letters.
				String pinyin = CommUtil.getPingYin(friends.getNickName());
				if(pinyin != null) {
					pinyin = pinyin.toUpperCase();				
				} 
				friends.setSortLetters(pinyin);
				friendsList.add(friends);
			}
			return friendsList;						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
