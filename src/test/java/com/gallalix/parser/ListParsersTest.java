/*
 * Checks the list parsers the screens page through. Each good reply parses into the list type its
 * screen casts to, and the fields that screen reads are checked. Each parser is also given the
 * shared msg reply and must return the message instead of a list. The friend list is sorted to
 * check where a friend without a nickname lands.
 */
package com.gallalix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallalix.model.ActivitiesItem;
import com.gallalix.model.TrainerInfo;
import com.gallalix.model.WithdrawRecord;
import com.gallalix.vo.Activity;
import com.gallalix.vo.Friend;
import com.gallalix.vo.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The list replies the screens page through: each good reply gives the list the screen casts to,
 * with the fields it reads; a reply with "msg" gives that message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListParsersTest {
	/**
	 * A reply with only msg, which every parser here must turn into the message string.
	 */
	private static final String ERROR = "{\"msg\":\"登录已过期\"}";

	@Test
	@SuppressWarnings("unchecked")
	public void coachListGivesTrainersWithTheirClasses() throws Exception {
		ArrayList<TrainerInfo> trainers = (ArrayList<TrainerInfo>) new TrainerListParser().parseJSON(
				"{\"ack\":\"200\",\"trainerList\":[{\"userId\":\"12\",\"nickName\":\"王教练\",\"star\":4.5,"
						+ "\"trainStar\":\"4.5\",\"passrate\":\"0.92\",\"classList\":[{\"serviceType\":\"1\",\"price\":\"3200\"}]}]}");
		TrainerInfo trainer = trainers.get(0);
		assertEquals("12", trainer.getUserId());
		// star arrives as a JSON number and is read as a float; the zero delta requires 4.5
		// exactly.
		assertEquals(4.5f, trainer.getStar(), 0f);
		// The nested classList is parsed into class entries, and the price stays the string the
		// server sent.
		assertEquals("3200", trainer.getClassList().get(0).getPrice());
		assertEquals("登录已过期", new TrainerListParser().parseJSON(ERROR));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void activityListsGiveActivitiesWhoseIdIsTheActivityId() throws Exception {
		// One reply feeds two parsers, which read the same activityList into different types.
		String reply = "{\"ack\":\"200\",\"activityList\":[{\"activityId\":\"7\",\"activityTitle\":\"校园义卖\",\"modifyTime\":\"1500000000\"}]}";
		ArrayList<ActivitiesItem> school = (ArrayList<ActivitiesItem>) new ActivitiesParser().parseJSON(reply);
		assertEquals("1500000000", school.get(0).getModifyTime());
		ArrayList<Activity> users = (ArrayList<Activity>) new ActivityParser().parseJSON(reply);
		// ActivityParser exposes activityId through getId.
		assertEquals("7", users.get(0).getId());
		assertEquals("校园义卖", users.get(0).getActivityTitle());
		assertEquals("登录已过期", new ActivitiesParser().parseJSON(ERROR));
		assertEquals("登录已过期", new ActivityParser().parseJSON(ERROR));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void customServiceGivesTheUsersToChatWith() throws Exception {
		ArrayList<User> users = (ArrayList<User>) new UserListParser().parseJSON(
				"{\"ack\":\"200\",\"userList\":[{\"userId\":\"10005\",\"nickName\":\"客服小李\",\"headImg\":\"http://h/1.png\"}]}");
		assertEquals("10005", users.get(0).getUserId());
		assertEquals("客服小李", users.get(0).getNickName());
		assertEquals("登录已过期", new UserListParser().parseJSON(ERROR));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void withdrawHistoryGivesTheRecords() throws Exception {
		List<WithdrawRecord> records = (List<WithdrawRecord>) new WithdrawRecordParser().parseJSON(
				"{\"ack\":\"200\",\"recordList\":[{\"bankName\":\"工商银行\",\"bankAccount\":\"6222001234\",\"money\":\"150.00\","
						+ "\"status\":\"处理中\",\"modifyTime\":\"1500000000\"}]}");
		assertEquals("150.00", records.get(0).getMoney());
		assertEquals("1500000000", records.get(0).getModifyTime());
		assertEquals("登录已过期", new WithdrawRecordParser().parseJSON(ERROR));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void friendsSortByTheirLettersWithTheNamelessLast() throws Exception {
		ArrayList<Friend> friends = (ArrayList<Friend>) new FriendsListParser().parseJSON(
				"{\"ack\":\"200\",\"friendConversationList\":[{\"userId\":\"3\"},{\"userId\":\"2\",\"nickName\":\"bob\"},"
						+ "{\"userId\":\"1\",\"nickName\":\"amy\"}]}");
		// Sorting uses Friend's own ordering on the sort letters.
		Collections.sort(friends);
		assertEquals("AMY", friends.get(0).getSortLetters());
		assertEquals("BOB", friends.get(1).getSortLetters());
		// The friend without a nickname has no sort letters and ends up last after the sort.
		assertNull(friends.get(2).getSortLetters());
		assertEquals("登录已过期", new FriendsListParser().parseJSON(ERROR));
	}
}
