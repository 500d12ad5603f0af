/*
 * Runs under plain JUnit, without Robolectric, and checks that FriendsListParser gives each friend
 * the full upper-case pinyin of the nickname as the sort key, with Latin letters kept.
 */
package com.gallalix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Friend;

import org.junit.Test;

import java.util.List;

public class FriendsListParserTest {

	@Test
	public void friendsGetTheirFullPinyinAsSortKeyAndMatchAKeywordsPinyin() throws Exception {
		@SuppressWarnings("unchecked")
		List<Friend> friends = (List<Friend>) new FriendsListParser().parseJSON(
				"{\"friendConversationList\":[{\"nickName\":\"张小明\"},{\"nickName\":\"Tom王\"},"
						+ "{\"nickName\":\"重阳\"}]}");
		// Each Chinese character becomes its full pinyin syllable, so 张小明 gives ZHANGXIAOMING.
		assertEquals("ZHANGXIAOMING", friends.get(0).getSortLetters());
		// Latin letters pass through upper-cased before the pinyin, so Tom王 gives TOMWANG.
		assertEquals("TOMWANG", friends.get(1).getSortLetters());
		// 重 is read as ZHONG here, which 重阳 expects.
		assertEquals("ZHONGYANG", friends.get(2).getSortLetters());
		// ContactsFragment.filterData: the sort key holds the keyword's pinyin
		assertTrue(friends.get(0).getSortLetters().toLowerCase()
				.contains(CommUtil.getPingYin("小明").toLowerCase()));
	}
}
