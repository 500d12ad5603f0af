/*
 * Sends notices as user 10000 over a second chat connection to a freshly logged-in user, then
 * checks the app's whole handling of them. The notices are stored in MessageManager and
 * acknowledged in the server's chatReceipts. They are shown as one row in ChatListFragment and
 * raise a notification that opens OrderNoticeInfoActivity. Opening each notice routes it by its
 * fields, and the notices can then be deleted two ways. send builds the JSON body the app reads: a
 * fixed type, nickName and createTime, plus the given key/value pairs. The test ends by pushing
 * unreadChatInfo through server.chat and waiting for its receipt.
 */
package com.gallalix.social;

import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.BBSDetailActivity;
import com.gallalix.activity.MyLearnCarActivity;
import com.gallalix.activity.OrderNoticeInfoActivity;
import com.gallalix.fragment.ChatListFragment;
import com.gallalix.manager.MessageManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Server;

/** C6: the notices the notice sender 10000 sends over chat are stored, listed, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	private Server server;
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

	/**
	 * fields alternates keys and values; an odd count makes fields[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void send(XMPPConnection sender, String to, String... fields) {
		// fastjson's ordered flag keeps keys in insertion order, so the serialized body lists the
		// fixed keys first.
		JSONObject body = new JSONObject(true);
		body.put("type", "text");
		body.put("nickName", "系统通知");
		// Whole seconds since the epoch, sent as a string.
		body.put("createTime", String.valueOf(System.currentTimeMillis() / 1000));
		for (int i = 0; i < fields.length; i += 2) {
			body.put(fields[i], fields[i + 1]);
		}
		Message message = new Message();
		message.setType(Message.Type.chat);
		message.setTo(to + "@im.messaging.example");
		message.setNickName("系统通知");
		message.setBody(body.toJSONString());
		sender.sendPacket(message);
	}

	@Test
	public void noticesAreStoredListedOpenedToTheirScreensAndDeleted() throws Exception {
		String me = TestServer.login("13912340003");
		phones.startApp();
		// This connection acts as the notice sender 10000; the app signed in through startApp
		// receives from it.
		XMPPConnection service = phones.phone("10000", new ArrayList<Message>());
		Context app = RuntimeEnvironment.getApplication();
		String[][] sent = {{"msg", "您的订单已支付", "orderId", "5001"},
				{"msg", "您的退款已处理", "refundId", "6001", "isAgree", "1", "dealComment", "已退回钱包"},
				{"msg", "有人回复了你的帖子", "bbsId", "7001"}};
		for (int i = 0; i < sent.length; i++) {
			Thread.sleep(1000); // a notice is deleted by its sender and its time, kept to the second
			send(service, me, sent[i]);
			// The copy is effectively final so the lambda can use it. Each notice is confirmed
			// stored before the next is sent.
			int count = i + 1;
			assertTrue(TestServer.waitFor(() -> MessageManager.getInstance(app).getMessageListByFrom("10000", 1, 100).size() == count));
		}
		// Each stored notice is acknowledged to the server, giving three receipts for this user.
		assertTrue(TestServer.waitFor(() -> server.state.findAll("chatReceipts", "userId", me).size() == 3));

		// the chat list shows the notice sender as a title row with its unread count
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ChatListFragment chats = new ChatListFragment();
		host.getSupportFragmentManager().beginTransaction().add(chats, null).commit();
		// Running the pending transaction synchronously makes the fragment's view exist before the
		// list is read.
		host.getSupportFragmentManager().executePendingTransactions();
		ListView chatRows = (ListView) chats.getView().findViewById(R.id.lv_chat_list);
		View chatRow = chatRows.getAdapter().getView(0, null, chatRows);
		assertEquals(View.VISIBLE, chatRow.findViewById(R.id.tvContentTitle).getVisibility());
		assertEquals(View.GONE, chatRow.findViewById(R.id.tvContent).getVisibility());
		// The three notices collapse into one sender row whose unread count is 3.
		assertEquals("3", text(chatRow, R.id.tvUnreadCount));

		// opened from the notification MainService posts
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the sender's id 10000; the PendingIntent's saved intent shows
		// which screen it opens.
		Intent opened = shadowOf(shadowOf(notifications).getNotification(10000).contentIntent).getSavedIntent();
		assertEquals(OrderNoticeInfoActivity.class.getName(), opened.getComponent().getClassName());
		OrderNoticeInfoActivity notices = Robolectric.buildActivity(OrderNoticeInfoActivity.class, opened).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.lv_mylovefinainfolist);
		// Rows 1 to 3 hold the notices in the order they were sent, with the header at 0.
		assertEquals("您的订单已支付", text(Phones.row(list, 1), R.id.tvIntroduce));
		assertEquals("有人回复了你的帖子", text(Phones.row(list, 3), R.id.tvIntroduce));

		// An orderId notice opens MyLearnCarActivity, and a bbsId notice opens BBSDetailActivity
		// carrying that id.
		Phones.tap(list, 1);
		assertEquals(MyLearnCarActivity.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
		Phones.tap(list, 3);
		Intent post = shadowOf(notices).getNextStartedActivity();
		assertEquals(BBSDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("7001", post.getStringExtra("bbsId"));
		Phones.tap(list, 2);
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("同意通知", ((TextView) result.findViewById(R.id.title)).getText().toString());
		// A refund notice with isAgree "1" opens a dialog instead of a screen and prefixes its
		// dealComment with "客服:".
		assertEquals("客服:已退回钱包", ((TextView) result.findViewById(R.id.tvComment)).getText().toString());

		Phones.swipeDelete(list, 1);
		assertEquals(2, MessageManager.getInstance(app).getMessageListByFrom("10000", 1, 100).size());
		// After the first row is deleted, the refund notice moves up to row 1.
		assertEquals("您的退款已处理", text(Phones.row(list, 1), R.id.tvIntroduce));
		list.getOnItemLongClickListener().onItemLongClick(list, Phones.row(list, 2), 2, 2);
		// The long-press dialog's tv_content3 option deletes the row, which leaves one stored
		// notice.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_content3).performClick();
		assertEquals(1, MessageManager.getInstance(app).getMessageListByFrom("10000", 1, 100).size());

		// the app tells the server it has stored the unreadChatInfo pushed to it
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("type", "text");
		// createTime is a number here, while send puts it as a string.
		info.put("createTime", System.currentTimeMillis() / 1000);
		info.put("msg", "您的分期申请已受理");
		info.put("fromId", "10000");
		info.put("userName", "系统通知");
		info.put("headImg", "");
		Map<String, Object> push = new LinkedHashMap<String, Object>();
		push.put("unreadChatInfo", info);
		server.chat.push(me, push);
		assertTrue(TestServer.waitFor(() -> server.state.find("chatInfoReceipts", "userId", me) != null));
	}
}
