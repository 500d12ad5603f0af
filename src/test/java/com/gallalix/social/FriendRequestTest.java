/*
 * Drives the friend-request flow against a fresh stub server. Two seeded users, 10003 and 10002,
 * each send a request to a newly logged-in user. That user then returns to the app, and the pushed
 * requests show up as the contacts badge and a notification. The user accepts one request, refuses
 * the other and then deletes it. sayHello switches the logged-in account before each send, and row
 * finds list rows by nickname so the assertions do not depend on row order. friends and request
 * read the server's tables directly to check what each tap changed.
 */
package com.gallalix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ContactsActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.NewFriendsActivity;
import com.gallalix.activity.SayHelloActivity;
import com.gallalix.vo.NewFriend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Server;

/** C4: a friend request from SayHelloActivity reaches the other user, who answers it in NewFriendsActivity. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
	private Server server;
	private Phones phones;

	@Before
	public void setUp() throws Exception {
		// The server is started before Phones is built because Phones keeps it and later reads its
		// users table.
		server = TestServer.start();
		phones = new Phones(server);
	}

	@After
	public void tearDown() throws Exception {
		// Disconnects any extra chat phones, destroys MainService if it was started, then stops
		// the server.
		phones.stop();
	}

	/** Logs in with the phone and says hello to the user, as UserInfoActivity2 opens SayHelloActivity. */
	private void sayHello(String phone, String friendUserId, String content) throws Exception {
		// Logging out first makes TestServer.login switch accounts, so the request goes out as the
		// given phone's user rather than whoever logged in last.
		Engine.getInstance().exitLogin(RuntimeEnvironment.getApplication());
		TestServer.login(phone);
		SayHelloActivity hello = Robolectric.buildActivity(SayHelloActivity.class,
				new Intent().putExtra("friendUserId", friendUserId)).setup().get();
		((EditText) hello.findViewById(R.id.etReqContent)).setText(content);
		hello.findViewById(R.id.btnSend).performClick();
		// The send completes asynchronously, so the test waits for the screen to finish before
		// checking the toast it left behind.
		assertTrue(TestServer.waitFor(hello::isFinishing));
		assertEquals("已发送申请", ShadowToast.getTextOfLatestToast());
	}

	private static View row(ListView list, String nickName) {
		// Starts at 1 because Phones.row counts header rows and position 0 is not a request. Only
		// NewFriend items can match.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof NewFriend && nickName.equals(((NewFriend) item).getNickName())) {
				// Builds a fresh view from the adapter on every call, so callers look the row up
				// again after each click instead of keeping an old view.
				return Phones.row(list, i);
			}
		}
		// Returning null lets callers wait for a row both to appear and to disappear.
		return null;
	}

	private List<String> friends(String userId) {
		List<String> ids = new ArrayList<String>();
		// Each friendship direction is a separate row keyed by userId, which is why both
		// directions are checked after an accept.
		for (Map<String, Object> row : server.state.findAll("friends", "userId", userId)) {
			ids.add(row.get("friendUserId").toString());
		}
		return ids;
	}

	private Map<String, Object> request(String from) {
		// Looks the request up by its sender's id and returns null once it has been deleted.
		return server.state.find("friendRequests", "userId", from);
	}

	@Test
	public void aRequestIsPushedToTheOtherUserWhoAcceptsRefusesOrDeletesIt() throws Exception {
		String me = TestServer.login("13912340001");
		sayHello("13800000003", me, "我是陈教练");
		// With a blank greeting, the next line shows that the server stored the default "交个朋友吧。"
		// for 10002's request.
		sayHello("13800000002", me, "  "); // no greeting typed
		assertEquals("交个朋友吧。", request("10002").get("content"));

		Engine.getInstance().exitLogin(RuntimeEnvironment.getApplication());
		TestServer.login("13912340001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_contract).performClick();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The chat sign-in happens only now, after both requests were sent. The badge and
		// notification id 1 therefore show that requests made while this user was offline are
		// delivered on sign-in.
		phones.startApp(); // the requests were pushed while this phone was away
		TextView badge = (TextView) contacts.findViewById(R.id.tvNewFriendsCount);
		assertTrue(TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE));
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notices).getNotification(1));

		contacts.findViewById(R.id.rlNewFriends).performClick();
		Intent opened = shadowOf(contacts).getNextStartedActivity();
		assertEquals(NewFriendsActivity.class.getName(), opened.getComponent().getClassName());
		NewFriendsActivity newFriends = Robolectric.buildActivity(NewFriendsActivity.class, opened).setup().get();
		ListView list = (ListView) newFriends.findViewById(R.id.lv_newfriendslist);
		// The list loads asynchronously, so the test waits until both senders' rows are present.
		assertTrue(TestServer.waitFor(() -> row(list, "王教练") != null && row(list, "陈教练") != null));
		assertEquals("我是陈教练", ((TextView) row(list, "陈教练").findViewById(R.id.tvContent)).getText().toString());

		row(list, "陈教练").findViewById(R.id.btnAccept).performClick();
		assertTrue(TestServer.waitFor(() -> "已添加".equals(((TextView) row(list, "陈教练").findViewById(R.id.tvStatus)).getText())));
		// Accepting must create the friendship in both directions on the server.
		assertTrue(friends(me).contains("10003"));
		assertTrue(friends("10003").contains(me));

		row(list, "王教练").findViewById(R.id.btnRefuse).performClick();
		assertTrue(TestServer.waitFor(() -> "已拒绝".equals(((TextView) row(list, "王教练").findViewById(R.id.tvStatus)).getText())));
		// After a refusal the row stays in the list with a refused status, and no friendship is
		// created.
		assertFalse(friends(me).contains("10002"));

		row(list, "王教练").findViewById(R.id.tvDelete).performClick();
		assertTrue(TestServer.waitFor(() -> row(list, "王教练") == null));
		// Deleting removes both the row and the server's request record.
		assertNull(request("10002"));
	}
}
