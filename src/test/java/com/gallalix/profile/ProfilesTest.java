/*
 * Robolectric tests that drive the profile screens against a stub server, which each test starts
 * and tears down. Each test logs in, seeds rows into server.state, clicks views, then checks
 * toasts, shown texts and the server's tables. fromGroup is also used by UserListsTest: it seeds a
 * group owned by the target user, opens that group's settings, taps the first member picture and
 * builds the profile from the intent that tap starts. tearDown stops Host before TestServer.
 */
package com.gallalix.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.Host;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.AlmaMaterReportActivity;
import com.gallalix.activity.ChatRoomSettingActivity;
import com.gallalix.activity.EditUnitIntroductionActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.ShowAlbumBigPic;
import com.gallalix.activity.UnitIntroductionActivity;
import com.gallalix.activity.UserInfoActivity;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.vo.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Server;

/** P5: a user's profiles (UserInfoActivity2, UserInfoActivity), follow, block, report, the unit introduction. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	/**
	 * Started again for each test; its state tables are both seeded and inspected by the tests.
	 */
	private Server server;
	/**
	 * Set by a test after it logs in; holds reads it, so it must be assigned before holds is
	 * called.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		Host.stop();
		TestServer.stop();
	}

	/**
	 * Builds the profile straight from an intent carrying the target id, with no screen opening
	 * it; the caller must wait for userInfo itself.
	 */
	private static UserInfoActivity2 profile(String targetUserId) {
		Intent intent = new Intent().putExtra("targetUserId", targetUserId);
		return Robolectric.buildActivity(UserInfoActivity2.class, intent).setup().get();
	}

	/** The user's profile as a tap on his picture in the settings of a group of the viewer's opens it. */
	static UserInfoActivity2 fromGroup(Server server, String viewerId, String targetUserId) throws Exception {
		// Room 950 is owned by the target, and the target is inserted as a member before the
		// viewer; the asserts below require the avatar at grid position 0 to open the target's
		// profile.
		server.state.insert("rooms", new LinkedHashMap<String, Object>(Map.of("roomId", "950", "roomname", "练车群", "ownerId", targetUserId)));
		for (String id : new String[] {targetUserId, viewerId}) {
			server.state.insert("roomMembers", new LinkedHashMap<String, Object>(Map.of("roomId", "950", "userId", id)));
		}
		// The group reaches the settings screen as a Friend whose user id is the room id.
		Friend group = new Friend();
		group.setUserId("950");
		ChatRoomSettingActivity settings = Robolectric.buildActivity(ChatRoomSettingActivity.class,
				new Intent().putExtra("friend", group)).setup().get();
		GridView grid = (GridView) settings.findViewById(R.id.gridview);
		// The grid's adapter is only set once the member list has loaded, so this wait keeps
		// getAdapter() below from returning null.
		assertTrue(TestServer.waitFor(() -> grid.getAdapter() != null));
		// getView with a null convertView inflates row 0 fresh, so its avatar can be clicked
		// without the grid being laid out.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_avatar).performClick();
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(UserInfoActivity2.class.getName(), opened.getComponent().getClassName());
		assertEquals(targetUserId, opened.getStringExtra("targetUserId"));
		UserInfoActivity2 page = Robolectric.buildActivity(UserInfoActivity2.class, opened).setup().get();
		// The later assertions read fields filled from the server's reply, so the page is returned
		// only once userInfo is set.
		assertTrue(TestServer.waitFor(() -> page.userInfo != null));
		return page;
	}

	private static boolean shows(android.app.Activity activity, int id, String text) throws InterruptedException {
		// True once the TextView's text equals the given text; false if waitFor gives up first.
		return TestServer.waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
	}

	private boolean holds(String table, String targetUserId) {
		// True when any row of the table whose userId is the logged-in user has the given
		// targetUserId; rows of other users are ignored.
		return server.state.findAll(table, "userId", userId).stream()
				.anyMatch(row -> targetUserId.equals(row.get("targetUserId")));
	}

	@Test
	public void anotherUsersProfileIsFollowedBlockedAndReported() throws Exception {
		userId = TestServer.login("13911110004");
		UserInfoActivity2 page = fromGroup(server, userId, "10201");
		assertTrue(shows(page, R.id.tvUserName, "小伟"));
		// 母校举报 of a user with no report yet shows none
		page.findViewById(R.id.ll_user_report).performClick();
		// The report screen opened before any circle of 10201 carries a report, so its description
		// is empty.
		AlmaMaterReportActivity none = Robolectric.buildActivity(AlmaMaterReportActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("", ((TextView) none.findViewById(R.id.reportSchoolDes)).getText().toString());
		// A circle of 10201 flagged with report "1"; the profile shows it only after it reloads,
		// which the report check near the end relies on.
		server.state.insert("circles", new LinkedHashMap<String, Object>(Map.of("id", "951", "userId", "10201",
				"topicContent", "我在驾校学会了开车", "report", "1")));
		// Still the counts loaded when the page opened; the insert above does not change them.
		assertEquals("(2)", ((TextView) page.findViewById(R.id.tvCircleDonateCount)).getText().toString());
		assertEquals("(2)", ((TextView) page.findViewById(R.id.tvCollect)).getText().toString());

		// The same row toggles: the first click follows and the count goes from (2) to (3); the
		// second unfollows and the label returns to 追捧.
		page.findViewById(R.id.ll_pursue).performClick();
		assertTrue(TestServer.waitFor(() -> "追捧成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(holds("follows", "10201"));
		assertTrue(shows(page, R.id.tvCircleDonateCount, "(3)"));
		page.findViewById(R.id.ll_pursue).performClick();
		assertTrue(TestServer.waitFor(() -> "取消追捧成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!holds("follows", "10201"));
		assertTrue(shows(page, R.id.pursue_txt, "追捧"));

		// Blocking is also a toggle: the first click adds a blocks row and sets deFriend to "1",
		// and the second removes the row.
		page.findViewById(R.id.ll_black).performClick();
		assertTrue(TestServer.waitFor(() -> "已拉黑".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(holds("blocks", "10201"));
		assertTrue(shows(page, R.id.black_txt, "取消拉黑"));
		assertTrue(TestServer.waitFor(() -> "1".equals(page.userInfo.getDeFriend())));
		page.findViewById(R.id.ll_black).performClick();
		assertTrue(TestServer.waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!holds("blocks", "10201"));

		page.findViewById(R.id.ll_report).performClick();
		// Picks the fifth item of the reason list; the stored report's content must end with 垃圾广告.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertTrue(TestServer.waitFor(() -> "已举报".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(String.valueOf(server.state.find("reports", "userId", userId).get("content")).endsWith("垃圾广告"));

		// the profile, refreshed since, carries the report, which its 母校举报 row shows
		page.findViewById(R.id.ll_user_report).performClick();
		// After the actions above the profile has reloaded, so the report screen now shows the
		// topic of the circle inserted with report "1".
		AlmaMaterReportActivity report = Robolectric.buildActivity(AlmaMaterReportActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("我在驾校学会了开车", ((TextView) report.findViewById(R.id.reportSchoolDes)).getText().toString());

		// the head picture opens big
		page.findViewById(R.id.ivHead).performClick();
		Intent big = shadowOf(page).getNextStartedActivity();
		assertEquals(ShowAlbumBigPic.class.getName(), big.getComponent().getClassName());
		// Built only to check that the big-picture screen starts from this intent.
		Robolectric.buildActivity(ShowAlbumBigPic.class, big).setup();

		// UserInfoActivity shows the same user's profile
		UserInfoActivity simple = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("targetUserId", "10201")).setup().get();
		// The title is the nickname followed by 的主页.
		assertTrue(shows(simple, R.id.title_tv, "小伟的主页"));
	}

	@Test
	public void theUnitIntroductionIsEditedFromTheMeTabAndTheOwnProfileLinksOn() throws Exception {
		// MeTab.open logs in and returns the main screen; the user id is then read back from
		// Engine.
		MainActivity main = MeTab.open("13911110004");
		userId = Engine.getInstance().getUserId(main);
		MeTab.fragment(main).getView().findViewById(R.id.rl_company).performClick();
		EditUnitIntroductionActivity edit = Host.openNext();
		// an empty text is not sent
		edit.findViewById(R.id.right_img).performClick();
		assertTrue(!edit.isFinishing());
		((EditText) edit.findViewById(R.id.edCompanyDes)).setText("天河驾校培训部");
		edit.findViewById(R.id.right_img).performClick();
		assertTrue(TestServer.waitFor(() -> edit.isFinishing()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("天河驾校培训部", server.state.find("users", "userId", userId).get("companyDes"));

		// Set on the server before the profile is built, so the profile loads this balance.
		server.state.find("users", "userId", userId).put("remainIncome", "12.50");
		UserInfoActivity2 page = profile(userId);
		assertTrue(TestServer.waitFor(() -> page.userInfo != null));
		page.findViewById(R.id.rl_company).performClick();
		UnitIntroductionActivity unit = Robolectric.buildActivity(UnitIntroductionActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("天河驾校培训部", ((TextView) unit.findViewById(R.id.tv_des)).getText().toString());
		// withdrawing starts from the balance the profile shows
		page.findViewById(R.id.btnWithdrawals).performClick();
		// The withdraw intent carries the balance as the float extra "money"; 12.5 is exact in a
		// float, so the delta can be 0.
		assertEquals(12.5f, shadowOf(page).getNextStartedActivity().getFloatExtra("money", 0), 0);
	}
}
