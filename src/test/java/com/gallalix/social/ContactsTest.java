/*
 * Robolectric tests of 王教练's friend list against the stub server: sorting and pinyin search,
 * opening a friend's profile and chat, deleting a friend, and sending a friend request from
 * AddFriendsActivity. setUp seeds 艾米 as a friend in both directions, and openContacts logs in,
 * opens the contacts from the main screen and waits until the list has filled. Phones wraps the
 * server and is stopped in tearDown.
 */
package com.gallalix.social;

import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.AddFriendsActivity;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.ContactsActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.SayHelloActivity;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.MessageManager;
import com.gallalix.model.IMMessage;
import com.gallalix.vo.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Server;

/** C3: the friend list (ContactsActivity, ContactsFragment), deleting a friend, AddFriendsActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private Server server;
	/**
	 * Built on the same server; stopping it is the only teardown step.
	 */
	private Phones phones;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		phones = new Phones(server);
		// a user who became 王教练's friend earlier
		server.state.insert("users", row("userId", "100901", "phoneNum", "13911110901", "nickName", "艾米"));
		// Friendship is stored once per direction, so both rows are needed.
		server.state.insert("friends", row("id", "100902", "userId", "10002", "friendUserId", "100901"));
		server.state.insert("friends", row("id", "100903", "userId", "100901", "friendUserId", "10002"));
	}

	@After
	public void tearDown() throws Exception {
		phones.stop();
	}

	/**
	 * Pairs alternate key then value, kept in that order: row("a", "1", "b", "2") gives {a=1,
	 * b=2}. An odd count throws at pairs[i + 1].
	 */
	private static Map<String, Object> row(String... pairs) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/** Logs in as 王教练 and opens the contacts from the main screen's contacts icon. */
	private ContactsActivity openContacts() throws Exception {
		TestServer.login("13800000002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_contract).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, opened).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.lv_friendslist);
		// Waits for more than three items because the tests read positions 2 and 3.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > 3));
		return contacts;
	}

	/** The profile a screen opened, which is UserInfoActivity2. */
	private static UserInfoActivity2 profilePage(Intent opened) {
		assertEquals(UserInfoActivity2.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(UserInfoActivity2.class, opened).setup().get();
	}

	private static String name(ListView list, int position) {
		return ((Friend) list.getAdapter().getItem(position)).getNickName();
	}

	@Test
	public void friendsAreSortedByLetterFoundByPinyinAndOpenTheirChat() throws Exception {
		ContactsActivity contacts = openContacts();
		ListView list = (ListView) contacts.findViewById(R.id.lv_friendslist);
		assertEquals("艾米", name(list, 2)); // the server gave 陈教练 first
		assertEquals("陈教练", name(list, 3));

		Phones.row(list, 3).findViewById(R.id.ivHead).performClick(); // a friend's picture: his page
		UserInfoActivity2 page = profilePage(shadowOf(contacts).getNextStartedActivity());
		// The button reads 发消息 for a friend; the add-friend test expects 加为好友 for a user who is
		// not one.
		assertTrue(TestServer.waitFor(() -> "发消息".equals(text(page, R.id.btn_txt))));
		page.findViewById(R.id.add_friend).performClick();
		Intent chatWithHim = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatWithHim.getComponent().getClassName());
		assertEquals("10003", ((Friend) chatWithHim.getSerializableExtra("friend")).getUserId());

		contacts.findViewById(R.id.llSearch).performClick();
		((EditText) contacts.findViewById(R.id.etKeyword)).setText("chen");
		ListView found = (ListView) contacts.findViewById(R.id.lv_contacts_search);
		assertEquals(1, found.getAdapter().getCount());
		Phones.tap(found, 0);
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10003", ((Friend) chat.getSerializableExtra("friend")).getUserId());
	}

	@Test
	public void deletingAFriendEndsTheFriendshipAndItsConversation() throws Exception {
		ContactsActivity contacts = openContacts();
		// A message from 10003 is saved locally with its conversation, so the delete can be
		// checked to remove both.
		IMMessage msg = new IMMessage();
		msg.setFrom("10003");
		msg.setContent("明天练车");
		msg.setTime("2024-05-01 08:00:00");
		MessageManager.getInstance(contacts).saveIMMessage(msg);
		ConversationManager.getInstance(contacts).saveConversion(msg);
		ListView list = (ListView) contacts.findViewById(R.id.lv_friendslist);

		// Row 3 is 陈教练: after the delete no friends row links 10003 either way, his messages and
		// the conversation are gone, and 艾米 keeps position 2.
		Phones.swipeDelete(list, 3);
		assertTrue(TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(server.state.find("friends", "friendUserId", "10003"));
		assertNull(server.state.find("friends", "userId", "10003"));
		assertEquals(0, MessageManager.getInstance(contacts).getMessageListByFrom("10003", 1, 20).size());
		assertEquals(0, ConversationManager.getInstance(contacts).getConversationList().size());
		assertEquals("艾米", name(list, 2));

		// 艾米 has already ended the friendship on her phone
		server.state.table("friends").clear();
		Phones.swipeDelete(list, 2);
		assertTrue(TestServer.waitFor(() -> "对方不是你的好友".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("艾米", name(list, 2));
	}

	@Test
	public void aUserFoundInAddFriendsIsAskedToBeAFriend() throws Exception {
		ContactsActivity contacts = openContacts();
		contacts.findViewById(R.id.rlAddFriends).performClick();
		Intent opened = shadowOf(contacts).getNextStartedActivity();
		assertEquals(AddFriendsActivity.class.getName(), opened.getComponent().getClassName());
		AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class, opened).setup().get();
		// Searching with an empty keyword only raises the prompt toast.
		add.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入手机号或昵称", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.et_keyword)).setText("李");
		add.findViewById(R.id.btn_search).performClick();
		ListView found = (ListView) add.findViewById(R.id.lv_result);
		assertTrue(TestServer.waitFor(() -> found.getAdapter().getCount() == 1));
		// The one user found for 李 is 10006, whose profile is opened from the result.
		Phones.tap(found, 0);
		Intent profile = shadowOf(add).getNextStartedActivity();
		assertEquals("10006", profile.getStringExtra("targetUserId"));
		UserInfoActivity2 user = profilePage(profile);
		assertTrue(TestServer.waitFor(() -> "加为好友".equals(text(user, R.id.btn_txt))));
		user.findViewById(R.id.add_friend).performClick();
		SayHelloActivity hello = Robolectric.buildActivity(SayHelloActivity.class,
				shadowOf(user).getNextStartedActivity()).setup().get();
		// Sent without typing anything; the request is stored with 10002 as sender and 交个朋友吧。 as
		// its content.
		hello.findViewById(R.id.btnSend).performClick();
		assertTrue(TestServer.waitFor(hello::isFinishing));
		assertEquals("已发送申请", ShadowToast.getTextOfLatestToast());
		Map<String, Object> request = server.state.find("friendRequests", "friendUserId", "10006");
		assertEquals("10002", request.get("userId"));
		assertEquals("交个朋友吧。", request.get("content"));
	}
}
