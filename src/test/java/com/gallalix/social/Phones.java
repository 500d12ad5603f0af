package com.gallalix.social;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallalix.TestServer;
import com.gallalix.fragment.ContactsFragment;
import com.gallalix.service.MainService;
import com.gallalix.smack.SmackImpl;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Server;

/**
 * The chat and social tests' phones: the app's own chat connection (MainService, as MainActivity
 * starts it for the logged-in user) and other phones signed in to the chat server as seeded users.
 * Also resets the new-friend badge, which lives in static fields between tests.
 */
public final class Phones {
	private final Server server;
	private final List<XMPPConnection> others = new ArrayList<XMPPConnection>();
	private ServiceController<MainService> service;

	public Phones(Server server) {
		this.server = server;
		ContactsFragment.hasNewFreinds = false;
		ContactsFragment.newFriendsNum = 0;
	}

	/** Signs the logged-in user in to the chat server through MainService. */
	public void startApp() throws Exception {
		service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		assertTrue(TestServer.waitFor(() -> SmackImpl.getInstance() != null && SmackImpl.getInstance().isAuthenticated()));
	}

	/** Another phone signed in as a seeded user; the messages it gets land in the list. */
	public XMPPConnection phone(String userId, final List<Message> received) throws Exception {
		XMPPConnection phone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1",
				Integer.getInteger("gallalix.xmppPort"), "im.messaging.example"));
		phone.connect();
		phone.login(userId, (String) server.state.find("users", "userId", userId).get("userPwd"), "phone");
		phone.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				received.add((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		phone.sendPacket(new Presence(Presence.Type.available));
		others.add(phone);
		return phone;
	}

	public void stop() throws Exception {
		for (XMPPConnection phone : others) {
			phone.disconnect();
		}
		if (service != null) {
			service.destroy();
			TestServer.waitFor(() -> !SmackImpl.getInstance().isAuthenticated());
		}
		TestServer.stop();
	}

	/** A group made over chat earlier: 周末练车群 (room 901), made by 陈教练 (10003) with 王教练 (10002). */
	static void group(Server server) {
		Map<String, Object> room = new LinkedHashMap<String, Object>();
		room.put("roomId", "901");
		room.put("roomname", "周末练车群");
		room.put("roomimg", "http://files.messaging.example/imgs/group901.png");
		room.put("ownerId", "10003");
		room.put("createTime", 1700000000L);
		server.state.insert("rooms", room);
		for (String id : new String[] {"10003", "10002"}) {
			Map<String, Object> member = new LinkedHashMap<String, Object>();
			member.put("roomId", "901");
			member.put("userId", id);
			server.state.insert("roomMembers", member);
		}
	}

	/** A row of a SwipeMenuListView as the list shows it (headers counted). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the first button of the row's swipe menu (the delete button). */
	static void swipeDelete(ListView list, int position) {
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, position)).getChildAt(1);
		menu.getChildAt(0).performClick();
	}

	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}
}
