/*
 * Exercises one-to-one and group chat, the conversation list, ping timeouts, local message
 * storage, and MainService's reconnect alarms and notifications. The tests run against a server
 * from TestServer, with Phones signing other user ids in as separate chat connections. Tests that
 * need the network sign in through loginThroughApp, which repeats the app's HTTP login and leaves
 * the token and user id in Engine. Storage tests only set a user id and write through the
 * managers. Asynchronous results are awaited with TestServer.waitFor, and holding the server
 * state's lock keeps the chat server from answering.
 */
package com.gallalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.fragment.ChatListFragment;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.MessageManager;
import com.gallalix.manager.MulChatManager;
import com.gallalix.manager.NoticeManager;
import com.gallalix.model.ConversionModleChat;
import com.gallalix.model.IMMessage;
import com.gallalix.model.Notice;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.UserParser;
import com.gallalix.service.MainService;
import com.gallalix.smack.SmackImpl;
import com.gallalix.social.Phones;
import com.gallalix.utils.NetUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Common;
import com.gallalix.vo.Data;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.User;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Server;

/** Chat between the app's user and other phones, through SmackImpl, the stand-in client and server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Started before each test; its state tables are read to check what the app created.
	 */
	private Server server;
	/**
	 * Owns the other users' connections and the app's session, and is stopped after each test.
	 */
	private Phones phones;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		phones = new Phones(server);
	}

	@After
	public void tearDown() throws Exception {
		phones.stop();
	}

	/** Logs in with the calls and the Engine state of LoginActivity, and starts MainService as MainActivity does. */
	private String loginThroughApp(String phone) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/sendSmsCode";
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", phone);
		// Asking for an SMS code first makes the server record one in its smsCodes table, which
		// the login step reads back.
		assertTrue(NetUtil.post(vo, app) instanceof Common);
		vo.requestUrl = "common/userLogin";
		// The same request object is reused, so phoneNum stays in the map next to account and
		// code.
		vo.jsonParser = new UserParser();
		vo.requestDataMap.put("account", phone);
		vo.requestDataMap.put("code", (String) server.state.find("smsCodes", "phoneNum", phone).get("code"));
		User user = (User) NetUtil.post(vo, app);
		// Stores the password under the same preference the reconnect test sets before starting
		// MainService.
		PreferenceUtil.setPrefString(app, "user_info", Context.MODE_PRIVATE, "user_pwd", user.getUserPwd());
		Engine.getInstance().setToken(app, user.getToken());
		Engine.getInstance().setUserId(app, user.getUserId());
		Engine.getInstance().setAutoLogin(app, true);
		// Runs only after Engine holds the token, user id and auto-login flag. The user id
		// returned is the one the server assigned.
		phones.startApp();
		return user.getUserId();
	}

	/**
	 * Message bodies travel encoded with Utils.encodeText, so each is decoded before comparing.
	 */
	private static boolean hasText(List<Message> messages, String text) {
		for (Message m : messages) {
			if (text.equals(Utils.decodeText(m.getBody()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aMessageGoesBothWaysBetweenChatActivityAndAnotherPhone() throws Exception {
		String me = loginThroughApp("13912345678");
		// Filled by connection threads while the test polls it, hence a copy-on-write list.
		List<Message> received = new CopyOnWriteArrayList<Message>();
		XMPPConnection coach = phones.phone("10002", received);
		Friend friend = new Friend();
		friend.setUserId("10002");
		friend.setNickName("王教练");
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("friend", friend)).setup().get();
		// The conversation list is hosted in a plain FragmentActivity. Executing the pending
		// transaction creates its view before any message arrives.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ChatListFragment chatList = new ChatListFragment();
		host.getSupportFragmentManager().beginTransaction().add(chatList, null).commit();
		host.getSupportFragmentManager().executePendingTransactions();

		((EditText) chat.findViewById(R.id.et_content)).setText("教练好，明天几点练车？");
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(TestServer.waitFor(() -> hasText(received, "教练好，明天几点练车？")));
		// The sender address starts with the signed-in user id followed by "@", so the message
		// left under that user.
		assertTrue(received.get(0).getFrom().startsWith(me + "@"));

		Message reply = new Message();
		reply.setType(Message.Type.chat);
		reply.setTo(me + "@im.messaging.example");
		reply.setBody(Utils.encodeText("早上八点"));
		reply.setNickName("王教练");
		// The reply is sent from the other phone's connection, encoded the way the app encodes
		// text.
		coach.sendPacket(reply);
		final ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
		// Two lines are expected: the message sent from the screen and the reply.
		assertTrue(TestServer.waitFor(() -> lines.getAdapter().getCount() == 2));
		assertEquals("早上八点", Utils.decodeText(((IMMessage) lines.getAdapter().getItem(1)).getContent()));

		ListView rows = (ListView) chatList.getView().findViewById(R.id.lv_chat_list);
		// Both directions fold into one conversation row for that friend, carrying the latest
		// text.
		assertTrue(TestServer.waitFor(() -> rows.getAdapter().getCount() == 1));
		ConversionModleChat row = (ConversionModleChat) rows.getAdapter().getItem(0);
		assertEquals("10002", row.getFromId());
		assertEquals("早上八点", Utils.decodeText(row.getChatContent()));
	}

	/** CreateGroupActivity making a group, 王教练 and 陈教练 listed and ticked. */
	private static CreateGroupActivity createWithBothCoachesTicked() {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		for (String[] f : new String[][] {{"10002", "王教练"}, {"10003", "陈教练"}}) {
			Friend friend = new Friend();
			friend.setUserId(f[0]);
			friend.setNickName(f[1]);
			friends.add(friend);
		}
		Data data = new Data();
		data.setAll(friends);
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
				new Intent().putExtra("data", data)).setup().get();
		ListView list = (ListView) create.findViewById(R.id.listView);
		// Clicking each of the first two rows ticks that friend. A row view is built with getView
		// because performItemClick takes one.
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		return create;
	}

	@Test
	public void aGroupMadeInCreateGroupActivityGetsItsMembersAndTheirMessages() throws Exception {
		String me = loginThroughApp("13912345678");
		List<Message> coachB = new CopyOnWriteArrayList<Message>();
		List<Message> coachC = new CopyOnWriteArrayList<Message>();
		phones.phone("10002", coachB);
		phones.phone("10003", coachC);
		CreateGroupActivity create = createWithBothCoachesTicked();
		// The title's right button starts creating the group.
		create.findViewById(R.id.tvTitleRight).performClick();

		assertTrue(TestServer.waitFor(() -> create.isFinishing()));
		// The room created here is the first row of the rooms table.
		String roomId = (String) server.state.table("rooms").get(0).get("roomId");
		List<String> members = new ArrayList<String>();
		for (java.util.Map<String, Object> row : server.state.findAll("roomMembers", "roomId", roomId)) {
			members.add(row.get("userId").toString());
		}
		// Members are listed with the creator first, then the ticked friends in list order.
		assertEquals(java.util.Arrays.asList(me, "10002", "10003"), members);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MulChatActivity.class.getName(), opened.getComponent().getClassName());

		// The group screen is opened with the exact intent the create screen started.
		MulChatActivity group = Robolectric.buildActivity(MulChatActivity.class, opened).setup().get();
		((EditText) group.findViewById(R.id.et_content)).setText("周六一起练车");
		group.findViewById(R.id.btn_send).performClick();
		assertTrue(TestServer.waitFor(() -> hasText(coachB, "周六一起练车") && hasText(coachC, "周六一起练车")));
		ListView lines = (ListView) group.findViewById(R.id.lv_chat);
		assertEquals(2, lines.getAdapter().getCount()); // the creation notice, then the message
		assertEquals("周六一起练车", Utils.decodeText(((IMMessage) lines.getAdapter().getItem(1)).getContent()));
		for (Message m : coachB) {
			// Group messages arrive as groupchat from the room's address, not from the sender's
			// own.
			assertEquals(Message.Type.groupchat, m.getType());
			assertTrue(m.getFrom().startsWith(roomId + "@"));
		}
	}

	@Test
	public void aGroupNotMadeInTimeSaysSoAndItsRetryShowsItsDialogAndNamesEachMemberOnce() throws Exception {
		loginThroughApp("13912345678");
		CreateGroupActivity create = createWithBothCoachesTicked();
		// The reply timeout is cut to 500 ms so the creation fails quickly, and the old value is
		// put back once the failure is seen.
		int timeout = SmackConfiguration.getPacketReplyTimeout();
		SmackConfiguration.setPacketReplyTimeout(500);
		synchronized (server.state) { // the chat server does not answer in time
			create.findViewById(R.id.tvTitleRight).performClick();
			assertTrue(TestServer.waitFor(() -> "创建群组失败".equals(ShadowToast.getTextOfLatestToast())));
		}
		SmackConfiguration.setPacketReplyTimeout(timeout);
		// After the failure the progress dialog is closed, and no room exists on the server.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.state.table("rooms").isEmpty());

		Thread.sleep(2100); // the retry comes after the 2 s double-tap guard
		create.findViewById(R.id.tvTitleRight).performClick();
		// The retry shows the progress dialog again.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(TestServer.waitFor(create::isFinishing));
		// The room name joins the creator's nickname and the members' nicknames with commas. Each
		// appears once even though creation was tried twice.
		assertEquals(Engine.getInstance().getNickname(create) + ",王教练,陈教练",
				server.state.table("rooms").get(0).get("roomname"));
	}

	/**
	 * Builds a message with its content encoded as on the wire. from and nickName may be null, as
	 * they are for group messages.
	 */
	private static IMMessage message(String from, String nickName, String content, String time) {
		IMMessage msg = new IMMessage();
		msg.setFrom(from);
		msg.setNickName(nickName);
		msg.setContent(Utils.encodeText(content));
		msg.setTime(time);
		return msg;
	}

	@Test
	public void theListCountsUnreadMessagesUntilTheChatIsOpenedAndEachRowOpensItsScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// No login is needed; the managers are used with just a user id in Engine.
		Engine.getInstance().setUserId(app, "100001");
		ConversationManager conversations = ConversationManager.getInstance(app);
		// This gives three conversations: a friend, sender 10000 and a group. The fourth save
		// reuses the friend's row with a later time, so there are 3 rows. Ordered newest first,
		// that gives the friend at :04, then 10000 at :02, then the group at :01.
		conversations.saveConversion(message("10002", "王教练", "你好", "2024-05-01 08:00:00"));
		conversations.saveConversion(message("10000", "系统通知", "订单已支付", "2024-05-01 08:00:02"));
		IMMessage groupMessage = message(null, null, "大家好", "2024-05-01 08:00:01");
		groupMessage.setFromAllJid("100200@muc.im.messaging.example");
		groupMessage.setRoomName("周末练车群");
		conversations.saveConversion(groupMessage, "100200@muc.im.messaging.example", "1");
		conversations.saveConversion(message("10002", "王教练", "在吗", "2024-05-01 08:00:04")); // the same row, moved up
		// Two unread notices from that friend make the badge on row 0 read "2".
		for (int i = 0; i < 2; i++) {
			Notice notice = new Notice();
			notice.setFrom("10002");
			notice.setContent("在吗");
			notice.setStatus(1);
			NoticeManager.getInstance(app).saveNotice(notice);
		}
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ChatListFragment chatList = new ChatListFragment();
		host.getSupportFragmentManager().beginTransaction().add(chatList, null).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView rows = (ListView) chatList.getView().findViewById(R.id.lv_chat_list);
		assertEquals(3, rows.getAdapter().getCount());
		TextView unread = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvUnreadCount);
		assertEquals("2", unread.getText().toString());

		// Each row opens a screen by kind: a friend opens ChatActivity, sender 10000 opens
		// OrderNoticeInfoActivity and a group jid opens MulChatActivity. Every intent carries a
		// Friend whose userId is that id.
		String[][] opens = {{ChatActivity.class.getName(), "10002"}, {OrderNoticeInfoActivity.class.getName(), "10000"},
				{MulChatActivity.class.getName(), "100200@muc.im.messaging.example"}};
		Intent chat = null;
		for (int i = 0; i < 3; i++) {
			rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			Intent opened = shadowOf(host).getNextStartedActivity();
			assertEquals(opens[i][0], opened.getComponent().getClassName());
			assertEquals(opens[i][1], ((Friend) opened.getSerializableExtra("friend")).getUserId());
			// Keeps the intent of the friend's chat to open it below.
			chat = i == 0 ? opened : chat;
		}
		// Opening that chat marks the friend's notices read, so the unread count drops to 0.
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
		assertEquals(0, NoticeManager.getInstance(app).getUnReadNoticeCountByFrom("10002"));
	}

	/** The alarm that SmackImpl sets for this action (its ping, or the pong of its ping), if one is set. */
	private static ShadowAlarmManager.ScheduledAlarm alarm(AlarmManager alarms, String action) {
		// Matches alarms by the action of the intent saved in their PendingIntent; alarms without
		// an operation are skipped.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (alarm.operation != null && action.equals(
					shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void aPingThatGetsNoPongEndsTheDeadSession() throws Exception {
		loginThroughApp("13912345678");
		SmackImpl smack = SmackImpl.getInstance();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// the ping alarm is set last once signed in, after the pong's PendingIntent
		assertTrue(TestServer.waitFor(() -> alarm(alarms, "com.gallalix.PING_ALARM") != null));
		// the stand-in handles each stanza under its state's lock: while the test holds it, no pong comes
		synchronized (server.state) {
			smack.sendSvrPing();
			Thread.sleep(200); // a pong already on its way (to the login's ping) lands
			smack.sendSvrPing(); // sent only if no ping is waiting for its pong
			ShadowAlarmManager.ScheduledAlarm timeout = alarm(alarms, "com.gallalix.PONG_TIMEOUT_ALARM");
			assertNotNull(timeout);
			// Fires the pong timeout now instead of waiting for it, and idling the main looper
			// runs what the alarm triggers.
			shadowOf(alarms).fireAlarm(timeout);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The timed-out ping ends the session, so SmackImpl is no longer authenticated.
		assertTrue(TestServer.waitFor(() -> !smack.isAuthenticated()));
	}

	@Test
	public void withoutTheChatServerNothingIsSentOrStored() {
		// No login happens here, so there is no chat session to send on.
		Context app = RuntimeEnvironment.getApplication();
		Engine.getInstance().setUserId(app, "100001");
		Friend friend = new Friend();
		friend.setUserId("10002");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("friend", friend)).setup().get();
		((EditText) chat.findViewById(R.id.et_content)).setText("在吗");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("聊天服务器未连接，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The typed text stays in the box, and nothing is stored for that friend.
		assertEquals("在吗", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
		assertEquals(0, MessageManager.getInstance(app).getMessageListByFrom("10002", 1, 20).size());
	}

	@Test
	public void historyGivesTheNewestPageOfThatFriendInTimeOrder() {
		Context app = RuntimeEnvironment.getApplication();
		Engine.getInstance().setUserId(app, "100001");
		MessageManager messages = MessageManager.getInstance(app);
		// Saved out of time order, with another sender's message mixed in. For this friend the
		// times are :01, :02 and :03. Page 1 of size 2 holds the two newest, :02 then :03, in
		// ascending order, and page 2 holds :01.
		messages.saveIMMessage(message("10002", null, "三", "2024-05-01 08:00:03"));
		messages.saveIMMessage(message("10002", null, "一", "2024-05-01 08:00:01"));
		messages.saveIMMessage(message("10003", null, "别人", "2024-05-01 08:00:04"));
		messages.saveIMMessage(message("10002", null, "二", "2024-05-01 08:00:02"));
		List<IMMessage> newest = messages.getMessageListByFrom("10002", 1, 2);
		assertEquals("二", Utils.decodeText(newest.get(0).getContent()));
		assertEquals("三", Utils.decodeText(newest.get(1).getContent()));
		List<IMMessage> older = messages.getMessageListByFrom("10002", 2, 2);
		assertEquals(1, older.size());
		assertEquals("一", Utils.decodeText(older.get(0).getContent()));
	}

	@Test
	public void aRoomsHistoryListsAndClearsOnlyThatRoom() {
		Context app = RuntimeEnvironment.getApplication();
		Engine.getInstance().setUserId(app, "100001");
		MulChatManager rooms = MulChatManager.getInstance(app);
		// "901" is the tail of "1901", so the listing and the delete must match the whole room id
		// for the counts below to hold.
		for (String room : new String[] {"901", "1901"}) {
			IMMessage msg = message(null, null, "大家好", "2024-05-01 08:00:01");
			msg.setMsgTime("2024-05-01 08:00:01");
			msg.setFromAllJid("10002");
			msg.setToJid(room + "@muc.im.messaging.example");
			rooms.saveIMMessage(msg);
		}
		assertEquals(1, rooms.getMessageListByRoomJid("901", 1, 20).size());
		// Deleting takes the full room jid while listing takes the bare room id, and only room 901
		// is cleared.
		MessageManager.getInstance(app).delMulChatHisWithSb("901@muc.im.messaging.example");
		assertEquals(0, rooms.getMessageListByRoomJid("901", 1, 20).size());
		assertEquals(1, rooms.getMessageListByRoomJid("1901", 1, 20).size());
	}

	@Test
	public void aLoginWithTheChatServerDownSetsTheReconnectAlarm() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The chat server is stopped before MainService starts. Auto login with a stored password
		// then tries to sign in, and the alarm awaited below is scheduled.
		server.chat.stop();
		Engine.getInstance().setUserId(app, "10002");
		PreferenceUtil.setPrefString(app, "user_info", Context.MODE_PRIVATE, "user_pwd", "secret");
		Engine.getInstance().setAutoLogin(app, true);
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(TestServer.waitFor(() -> shadowOf(alarms).getNextScheduledAlarm() != null));
		service.destroy();
	}

	@Test
	public void aDestroyedServiceTriesNoMoreReconnects() {
		Context app = RuntimeEnvironment.getApplication();
		Engine.getInstance().setAutoLogin(app, true);
		// Creates, starts and destroys the service at once. Idling 30 s runs any delayed posts,
		// and no alarm may be left afterwards.
		Robolectric.buildService(MainService.class).create().startCommand(0, 1).destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void eachSendersNotificationOpensTheirOwnChat() {
		Context app = RuntimeEnvironment.getApplication();
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		// Two senders each get their own notification, whose id is the sender's id parsed as an
		// int; for example 10002 gives notification 10002.
		service.get().newMessage("10002", "王教练", null, Utils.encodeText("在吗"), 1);
		service.get().newMessage("10003", "陈教练", null, Utils.encodeText("你好"), 1);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String from : new String[] {"10002", "10003"}) {
			// The notification's content intent carries a Friend naming its own sender.
			Intent opened = shadowOf(shadowOf(notifications).getNotification(Integer.parseInt(from)).contentIntent).getSavedIntent();
			assertEquals(from, ((Friend) opened.getSerializableExtra("friend")).getUserId());
		}
		service.destroy();
	}
}
