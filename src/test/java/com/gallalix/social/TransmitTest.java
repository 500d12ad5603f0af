/*
 * Forwards one chat message from ChatActivity through TransmitActivity, first to a friend and then
 * to a group. A second connection signed in as 10003 sends the message to the logged-in user
 * 10002. 10002 forwards it back to 10003 directly, then to room 901, which Phones.group makes
 * 10003 a member of. got checks that each forward reached that connection as the right message
 * type. confirm checks the forward dialog's title and preview text before pressing OK.
 */
package com.gallalix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.MulChatActivity;
import com.gallalix.activity.TeamsActivity;
import com.gallalix.activity.TransmitActivity;
import com.gallalix.model.MessageModel;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Friend;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Server;

/** C7: a chat message forwarded from ChatActivity through TransmitActivity to a friend and to a group. */
@RunWith(RobolectricTestRunner.class)
public class TransmitTest {
	private Server server;
	private Phones phones;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		phones = new Phones(server);
		Phones.group(server);
	}

	@After
	public void tearDown() throws Exception {
		phones.stop();
	}

	private static boolean got(List<Message> messages, Message.Type type, String text) {
		for (Message m : messages) {
			// Bodies go over chat encoded by Utils.encodeText, so they are compared after
			// decoding.
			if (m.getType() == type && text.equals(Utils.decodeText(m.getBody()))) {
				return true;
			}
		}
		return false;
	}

	/** Confirms the forward dialog, after checking what it previews and where it goes. */
	private static void confirm(String to) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("转发到 " + to, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("周六练车", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		dialog.findViewById(R.id.isok).performClick();
	}

	@Test
	public void aMessageIsForwardedToAFriendAndToAGroup() throws Exception {
		TestServer.login("13800000002");
		phones.startApp();
		// The packet listener adds from the connection's thread while waitFor iterates on the test
		// thread. A copy-on-write list avoids a ConcurrentModificationException.
		List<Message> coach = new CopyOnWriteArrayList<Message>();
		XMPPConnection phone = phones.phone("10003", coach);
		Friend chen = new Friend();
		chen.setUserId("10003");
		chen.setNickName("陈教练");
		// The chat with 10003 is opened before the message is sent, so the incoming line shows up
		// in its list.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("friend", chen)).setup().get();
		Message message = new Message();
		message.setType(Message.Type.chat);
		message.setTo("10002@im.messaging.example");
		message.setBody(Utils.encodeText("周六练车"));
		phone.sendPacket(message);
		ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
		assertTrue(TestServer.waitFor(() -> lines.getAdapter().getCount() == 1));

		// Long-pressing the line starts TransmitActivity, carrying the message as a MessageModel
		// extra.
		lines.getOnItemLongClickListener().onItemLongClick(lines, lines.getAdapter().getView(0, null, lines), 0, 0);
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals("周六练车", ((MessageModel) forward.getSerializableExtra("messageinfo")).getMsg());
		TransmitActivity transmit = Robolectric.buildActivity(TransmitActivity.class, forward).setup().get();
		ListView friends = (ListView) transmit.findViewById(R.id.lv_friendslist);
		assertTrue(TestServer.waitFor(() -> friends.getAdapter().getCount() > 3)); // pull header, groups row, footer
		// Position 2 is the first friend, after the pull header and the groups row.
		Phones.tap(friends, 2);
		confirm("陈教练");
		assertTrue(transmit.isFinishing());
		// Confirming closes both the forward screen and the original chat.
		assertTrue(chat.isFinishing());
		Intent toFriend = shadowOf(transmit).getNextStartedActivity();
		assertEquals("10003", ((Friend) toFriend.getSerializableExtra("friend")).getUserId());
		// Builds the chat screen the forward started; the wait then checks that 10003 received the
		// text as a plain chat message.
		Robolectric.buildActivity(ChatActivity.class, toFriend).setup();
		assertTrue(TestServer.waitFor(() -> got(coach, Message.Type.chat, "周六练车")));

		// The same forward intent is reused so the second forward carries the same message.
		transmit = Robolectric.buildActivity(TransmitActivity.class, forward).setup().get();
		transmit.findViewById(R.id.rlgrouplist).performClick();
		TeamsActivity teams = Robolectric.buildActivity(TeamsActivity.class,
				shadowOf(transmit).getNextStartedActivity()).setup().get();
		ListView groups = (ListView) teams.findViewById(R.id.lv_mygroups_list);
		// More than 2 items covers the header, the footer and at least one group.
		assertTrue(TestServer.waitFor(() -> groups.getAdapter().getCount() > 2));
		Phones.tap(groups, 1);
		confirm("周末练车群");
		assertTrue(transmit.isFinishing());
		// The group chat is started from the group list, not from the forward screen.
		Intent toGroup = shadowOf(teams).getNextStartedActivity();
		assertEquals(MulChatActivity.class.getName(), toGroup.getComponent().getClassName());
		Robolectric.buildActivity(MulChatActivity.class, toGroup).setup();
		// The group forward reaches 10003 as a groupchat message because 10003 is a member of room
		// 901.
		assertTrue(TestServer.waitFor(() -> got(coach, Message.Type.groupchat, "周六练车")));
	}
}
