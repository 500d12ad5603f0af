/*
 * Exercises the group chat screens for room 901, which setUp seeds through Phones.group before
 * every test. It checks them as the plain member 10002 and as the owner 10003 against the server's
 * rooms and roomMembers tables. settings opens ChatRoomSettingActivity for the group and waits for
 * its member grid. tapCell taps a grid cell whose position chooses a member, invite or remove.
 * confirm accepts the latest dialog. Tests put extra users, friendships or members straight into
 * server.state before logging in. tickedOnceTheGroupIsGone deletes the room after a person is
 * ticked so that the following server call fails.
 */
package com.gallalix.social;

import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.AllGroupMemberActivity;
import com.gallalix.activity.ChangeChatBackgroundActivity;
import com.gallalix.activity.ChatRoomSettingActivity;
import com.gallalix.activity.CreateGroupActivity;
import com.gallalix.activity.MulChatActivity;
import com.gallalix.activity.SaveGroupNameActivity;
import com.gallalix.activity.TeamsActivity;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.MyGroupsObj;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.vo.Data;
import com.gallalix.vo.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Server;

/** C5: the groups made over chat (Phones.group: 周末练车群, room 901, owner 陈教练 10003, member 王教练 10002). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/**
	 * The room's chat address; the background picker's target and the stored background preference
	 * key are both checked against it.
	 */
	private static final String ROOM_JID = "901@muc.im.messaging.example";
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

	private List<String> members() {
		List<String> ids = new ArrayList<String>();
		// Reads membership from the server rather than the UI, so invites, removals and leaves are
		// proven to have reached the server.
		for (Map<String, Object> row : server.state.findAll("roomMembers", "roomId", "901")) {
			ids.add(row.get("userId").toString());
		}
		return ids;
	}

	/** The group's settings as MulChatActivity's 设置 opens them, once the group has loaded. */
	private ChatRoomSettingActivity settings() throws Exception {
		// Only the user id is set; the settings screen gets the group's id through this Friend
		// extra.
		Friend group = new Friend();
		group.setUserId("901");
		ChatRoomSettingActivity settings = Robolectric.buildActivity(ChatRoomSettingActivity.class,
				new Intent().putExtra("friend", group)).setup().get();
		GridView grid = (GridView) settings.findViewById(R.id.gridview);
		// The grid's adapter is set only once the group has loaded, so reading it earlier would
		// find nothing.
		assertTrue(TestServer.waitFor(() -> grid.getAdapter() != null));
		return settings;
	}

	/** Taps the picture of a cell of the member grid (the members, then invite, then remove). */
	private static void tapCell(ChatRoomSettingActivity settings, int position) {
		GridView grid = (GridView) settings.findViewById(R.id.gridview);
		// Builds the cell's view from the adapter and clicks the avatar inside it rather than
		// performing a grid item click.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_avatar).performClick();
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The isok button is the confirming button of the app's dialog.
		dialog.findViewById(R.id.isok).performClick();
	}

	@Test
	public void aMemberSeesHisGroupsAndItsSettingsButMayNotRenameOrLeaveWithoutItsPicture() throws Exception {
		// This phone is user 10002, the group's plain member.
		TestServer.login("13800000002");
		TeamsActivity teams = Robolectric.buildActivity(TeamsActivity.class,
				new Intent().putExtra("data", new Data())).setup().get();
		ListView list = (ListView) teams.findViewById(R.id.lv_mygroups_list);
		// The adapter also holds a pull header and a footer, so more than 2 items means at least
		// one group, and position 1 is the first group.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > 2)); // with the pull header and footer
		MyGroupsObj group = (MyGroupsObj) list.getAdapter().getItem(1);
		assertEquals("周末练车群", group.getGroupTitle());
		// The count is 2, the owner plus the member seeded by Phones.group.
		assertEquals("2", group.getCount());
		teams.findViewById(R.id.llSearch).performClick();
		((EditText) teams.findViewById(R.id.etKeyword)).setText("周末");
		// Typing the keyword fills the separate search list, which matches the single group.
		assertEquals(1, ((ListView) teams.findViewById(R.id.lv_contacts_search)).getAdapter().getCount());
		Phones.tap(list, 1);
		Intent chat = shadowOf(teams).getNextStartedActivity();
		assertEquals(MulChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("901", ((MyGroupsObj) chat.getSerializableExtra("group")).getId());

		// Blanking the room picture sets up the failed leave at the end. There the exit attempt
		// ends with the "获取昵称失败，可能是网络问题" toast and 10002 stays a member.
		server.state.find("rooms", "roomId", "901").put("roomimg", "");
		ChatRoomSettingActivity settings = settings();
		assertEquals("周末练车群", text(settings, R.id.tv_groupname));
		assertTrue(text(settings, R.id.tv_allmember).endsWith("(2)"));
		// For a member the grid has 3 cells: two members plus invite. The owner's grid has an
		// extra remove cell, as the second test shows with 4.
		assertEquals(3, ((GridView) settings.findViewById(R.id.gridview)).getAdapter().getCount()); // + invite

		settings.findViewById(R.id.re_change_groupname).performClick();
		SaveGroupNameActivity rename = Robolectric.buildActivity(SaveGroupNameActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		rename.findViewById(R.id.submitBtn).performClick();
		// Submitting a rename as a non-owner is refused with this toast.
		assertEquals("没有权限", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.rl_allmember).performClick();
		AllGroupMemberActivity all = Robolectric.buildActivity(AllGroupMemberActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView people = (ListView) all.findViewById(R.id.lv_mygroups_list);
		// More than 3 items covers the header, both members and the footer.
		assertTrue(TestServer.waitFor(() -> people.getAdapter().getCount() > 3));
		assertEquals("陈教练", ((Friend) people.getAdapter().getItem(1)).getNickName()); // the owner first
		assertEquals("王教练", ((Friend) people.getAdapter().getItem(2)).getNickName());
		all.findViewById(R.id.llSearch).performClick();
		((EditText) all.findViewById(R.id.etKeyword)).setText("王");
		assertEquals(1, ((ListView) all.findViewById(R.id.lv_contacts_search)).getAdapter().getCount());

		settings.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		// The block switch is stored in the "switch" preferences under a key ending in the room
		// id; the key is kept exactly as the app spells it.
		assertTrue(PreferenceUtil.getPrefBoolean(settings, "switch", Context.MODE_PRIVATE, "grougmsgswitch:901", false));

		settings.findViewById(R.id.rl_chatbackground).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(ROOM_JID, pick.getStringExtra("targetUserId"));
		ChangeChatBackgroundActivity background = Robolectric.buildActivity(ChangeChatBackgroundActivity.class, pick).setup().get();
		GridView thumbs = (GridView) background.findViewById(R.id.gv_chat_bg);
		// Choosing thumbnail 2 finishes the picker and stores position 2 under CHAT_BG_POSITION
		// plus the room address in the user_info preferences.
		thumbs.performItemClick(thumbs.getAdapter().getView(2, null, thumbs), 2, 2);
		assertTrue(background.isFinishing());
		assertEquals(2, PreferenceUtil.getPrefInt(settings, "user_info", Context.MODE_PRIVATE,
				GlobalConstant.CHAT_BG_POSITION + ROOM_JID, -1));

		settings.findViewById(R.id.btn_exit_grp).performClick();
		confirm();
		assertEquals("获取昵称失败，可能是网络问题", ShadowToast.getTextOfLatestToast());
		assertTrue(members().contains("10002"));
	}

	@Test
	public void theOwnerRenamesInvitesRemovesAndLeaves() throws Exception {
		// The newcomer logs in first so that an account exists. Friend rows in both directions
		// then make the newcomer a friend of owner 10003, and so the only invite candidate.
		String newcomer = TestServer.login("13912340002");
		for (String[] pair : new String[][] {{"10003", newcomer}, {newcomer, "10003"}}) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", server.state.newId());
			row.put("userId", pair[0]);
			row.put("friendUserId", pair[1]);
			server.state.insert("friends", row);
		}
		Engine.getInstance().exitLogin(RuntimeEnvironment.getApplication());
		TestServer.login("13800000003");
		phones.startApp();
		ChatRoomSettingActivity settings = settings();
		// The owner's grid has 4 cells: two members, invite and remove.
		assertEquals(4, ((GridView) settings.findViewById(R.id.gridview)).getAdapter().getCount()); // + invite, remove

		settings.findViewById(R.id.re_change_groupname).performClick();
		SaveGroupNameActivity rename = Robolectric.buildActivity(SaveGroupNameActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) rename.findViewById(R.id.edit_name)).setText("周六练车群");
		rename.findViewById(R.id.submitBtn).performClick();
		assertTrue(TestServer.waitFor(rename::isFinishing));
		// A successful rename returns the new name to the caller and updates the server's room
		// row.
		assertEquals("周六练车群", shadowOf(rename).getResultIntent().getStringExtra("newName"));
		assertEquals("周六练车群", server.state.find("rooms", "roomId", "901").get("roomname"));

		tapCell(settings, 2); // invite: the friends not yet in the group
		CreateGroupActivity invite = Robolectric.buildActivity(CreateGroupActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView friends = (ListView) invite.findViewById(R.id.listView);
		assertTrue(TestServer.waitFor(() -> friends.getAdapter().getCount() == 1));
		Phones.tap(friends, 0);
		// tvTitleRight submits the ticked people.
		invite.findViewById(R.id.tvTitleRight).performClick();
		assertTrue(TestServer.waitFor(invite::isFinishing));
		assertTrue(members().contains(newcomer));

		tapCell(settings, 3); // remove: the members but oneself
		CreateGroupActivity remove = Robolectric.buildActivity(CreateGroupActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView others = (ListView) remove.findViewById(R.id.listView);
		assertTrue(TestServer.waitFor(() -> others.getAdapter().getCount() == 1));
		Phones.tap(others, 0);
		remove.findViewById(R.id.tvTitleRight).performClick();
		assertTrue(TestServer.waitFor(remove::isFinishing));
		assertEquals("删除群员成功", ShadowToast.getTextOfLatestToast());
		// The single person offered for removal was 10002, who is now gone from the server's
		// members.
		assertFalse(members().contains("10002"));

		settings.findViewById(R.id.btn_exit_grp).performClick();
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		// After the owner leaves, the settings screen closes at once, but the server membership
		// changes asynchronously, so the test waits for it.
		assertTrue(TestServer.waitFor(() -> !members().contains("10003")));
	}

	@Test
	public void theNextPageOfMembersEndsItsLoadMore() throws Exception {
		// Each extra member needs both a users row, which gives the nickname, and a roomMembers
		// row. With the two seeded members the room then has 27.
		for (int i = 0; i < 25; i++) { // a full page of members besides the owner
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("userId", server.state.newId());
			user.put("nickName", "学员" + i);
			server.state.insert("users", user);
			Map<String, Object> member = new LinkedHashMap<String, Object>();
			member.put("roomId", "901");
			member.put("userId", user.get("userId"));
			server.state.insert("roomMembers", member);
		}
		TestServer.login("13800000002");
		AllGroupMemberActivity all = Robolectric.buildActivity(AllGroupMemberActivity.class,
				new Intent().putExtra("groupId", "901")).setup().get();
		ListView people = (ListView) all.findViewById(R.id.lv_mygroups_list);
		// More than 27 adapter items means the first page has loaded; after the footer tap, more
		// than 28 means the next page added rows.
		assertTrue(TestServer.waitFor(() -> people.getAdapter().getCount() > 27));
		all.findViewById(R.id.xlv_footer_content).performClick();
		assertTrue(TestServer.waitFor(() -> people.getAdapter().getCount() > 28));
		// A hidden footer progress view shows that the load-more ended instead of staying in
		// progress.
		assertEquals(View.GONE, all.findViewById(R.id.xlv_footer_progress).getVisibility());
	}

	/** The owner's remove or invite screen, its one listed person ticked, once the group is gone from the server. */
	private CreateGroupActivity tickedOnceTheGroupIsGone(int cell) throws Exception {
		TestServer.login("13800000003");
		phones.startApp();
		ChatRoomSettingActivity settings = settings();
		tapCell(settings, cell);
		CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView people = (ListView) screen.findViewById(R.id.listView);
		// The test waits for exactly one listed person before ticking, so the tick lands on a
		// loaded row.
		assertTrue(TestServer.waitFor(() -> people.getAdapter().getCount() == 1));
		Phones.tap(people, 0);
		// The room row is removed only after the screen has loaded, so loading succeeds but the
		// submit that follows fails on the server.
		server.state.table("rooms").remove(server.state.find("rooms", "roomId", "901")); // dissolved meanwhile
		return screen;
	}

	@Test
	public void aFailedRemoveRunsOffTheUiThreadThenClosesItsDialogAndSaysSo() throws Exception {
		CreateGroupActivity remove = tickedOnceTheGroupIsGone(3);
		remove.findViewById(R.id.tvTitleRight).performClick();
		// The dialog is still showing right after the click returns, so the click did not wait for
		// the server's answer on the UI thread.
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the screen is not held while the server answers
		assertTrue(TestServer.waitFor(() -> "删除群员失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedInviteClosesItsDialogAndSaysSo() throws Exception {
		// A friend who is not in the group gives the owner's invite screen exactly the one
		// candidate the helper waits for.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", server.state.newId());
		row.put("userId", "10003");
		row.put("friendUserId", "10006");
		server.state.insert("friends", row);
		CreateGroupActivity invite = tickedOnceTheGroupIsGone(2);
		invite.findViewById(R.id.tvTitleRight).performClick();
		assertTrue(TestServer.waitFor(() -> "邀请成员失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed invite leaves the screen open so the selection can be retried.
		assertFalse(invite.isFinishing());
	}
}
