/*
 * Tests the school activity screens against TestServer's seeded data. The user logs in with a
 * seeded phone number and sees only their school's activity, can publish and join one, and can
 * open a user's published, joined and donated lists and the people in them. A new server starts
 * before each test and TestServer.stop runs after it. Host.rows and Host.row give list rows
 * without XListView's header.
 */
package com.gallalix.campus;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ActivityDonatedListActivtity;
import com.gallalix.activity.ActivityJoinedListactivtity;
import com.gallalix.activity.CircleDonatedListActivtity;
import com.gallalix.activity.GetActivityDetailActivity;
import com.gallalix.activity.MyActivitysDonatedListActivity;
import com.gallalix.activity.MyActivitysJoinedListActivity;
import com.gallalix.activity.MyCirclesDonatedListActivity;
import com.gallalix.activity.MySportListActivity;
import com.gallalix.activity.PublicActivitiesActivity;
import com.gallalix.activity.SchoolSportActivity;
import com.gallalix.model.ActivitiesItem;
import com.gallalix.vo.UserDonate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** K4: the school's activities, publishing, the detail and joining, a user's activity lists and their people. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
	private Server server;

	@Before
	public void start() throws Exception {
		server = TestServer.start();
	}

	@After
	public void stop() {
		TestServer.stop();
	}

	/**
	 * Reads an activity title through Host.rows, so row 0 is the first activity.
	 */
	private static String title(ListView list, int row) {
		return ((ActivitiesItem) rows(list).getItem(row)).getActivityTitle();
	}

	/** Opens the screen, taps the list's first row (under XListView's header) and gives the next screen's intent. */
	private static Intent firstRowOf(Class<? extends Activity> screen, Intent intent, int listId) throws Exception {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = (ListView) activity.findViewById(listId);
		// Waits for exactly one row, so the seed must give the screen a single entry.
		assertTrue(waitFor(() -> rows(list).getCount() == 1));
		// Position 1 skips the header row, and the id passed is 0.
		list.performItemClick(null, 1, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The names in a people list (joined or donated), once loaded. */
	private static String people(Class<? extends Activity> screen, Intent intent) throws Exception {
		ListView list = (ListView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.lv_user);
		// The people list has no header, so the adapter is read directly, and it must hold exactly
		// one person.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		return ((UserDonate) list.getAdapter().getItem(0)).getUserName();
	}

	@Test
	public void theSchoolsActivitiesListAndAPublishedOneJoinsThem() throws Exception {
		String me = TestServer.login("13800002011"); // 天河驾校: 小红's 驾校春游, not 南山驾校's
		SchoolSportActivity sport = Robolectric.buildActivity(SchoolSportActivity.class).setup().get();
		ListView list = (ListView) sport.findViewById(R.id.lv_school_sport_list);
		// Only the seeded activity of the user's own school is listed.
		assertTrue(waitFor(() -> rows(list).getCount() == 1 && "驾校春游".equals(title(list, 0))));

		sport.findViewById(R.id.tvTitleRight).performClick();
		Intent next = shadowOf(sport).getNextStartedActivity();
		PublicActivitiesActivity publish = Robolectric.buildActivity(PublicActivitiesActivity.class, next).setup().get();
		publish.findViewById(R.id.btn_publish).performClick();
		// An empty title is rejected with a toast, and nothing is sent.
		assertEquals("请输入活动主题", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_title)).setText("科目三互助");
		((EditText) publish.findViewById(R.id.et_content)).setText("周六一起练灯光");
		publish.findViewById(R.id.btn_publish).performClick();
		// The open list refreshes after publishing, with the new activity first and 2 rows in all.
		assertTrue(waitFor(() -> rows(list).getCount() == 2 && "科目三互助".equals(title(list, 0))));
		// The server records the logged-in user as the publisher.
		assertEquals(me, server.state.find("activities", "activityTitle", "科目三互助").get("userId"));
	}

	@Test
	public void theDetailJoinsAndTheJoinedListShowsTheActivityAndItsPeople() throws Exception {
		TestServer.login("13800002011");
		SchoolSportActivity sport = Robolectric.buildActivity(SchoolSportActivity.class).setup().get();
		ListView list = (ListView) sport.findViewById(R.id.lv_school_sport_list);
		assertTrue(waitFor(() -> rows(list).getCount() == 1));
		row(list, 0).performClick();
		Intent open = shadowOf(sport).getNextStartedActivity();
		// The tapped row passes its activity id as a string extra.
		assertEquals("901", open.getStringExtra("activityId"));

		GetActivityDetailActivity detail = Robolectric.buildActivity(GetActivityDetailActivity.class, open).setup().get();
		TextView count = (TextView) detail.findViewById(R.id.tvCount);
		// The count line shows joined and donated people. Seeded, it reads 0 joined and 1 donated,
		// and joining raises joined to 1.
		assertTrue(waitFor(() -> "已参加 0 人，打赏 1 人".equals(count.getText().toString())));
		detail.findViewById(R.id.btn_join).performClick();
		assertTrue(waitFor(() -> "已参加 1 人，打赏 1 人".equals(count.getText().toString())));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btn_join).performClick();
		// A second join is refused with a toast.
		assertTrue(waitFor(() -> "您已报名参加该活动".equals(ShadowToast.getTextOfLatestToast())));

		// The joined list then holds that activity and opens its joined-people screen.
		Intent joined = firstRowOf(MyActivitysJoinedListActivity.class, new Intent(), R.id.lv_activities_list);
		assertEquals(ActivityJoinedListactivtity.class.getName(), joined.getComponent().getClassName());
		assertEquals("901", joined.getStringExtra("activityId"));
		assertEquals("小伟", people(ActivityJoinedListactivtity.class, joined));
	}

	@Test
	public void aUsersPublishedAndDonatedListsOpenTheirScreens() throws Exception {
		TestServer.login("13800002011");
		// As UserInfoActivity2 opens them, for 小红's published activities and 小伟's donations.
		Intent detail = firstRowOf(MySportListActivity.class, new Intent().putExtra("targetUserId", "10202"), R.id.lv_activities_list);
		assertEquals(GetActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("901", detail.getStringExtra("activityId"));

		// Both donation lists are for user 10201, and each leads to its own donor screen.
		Intent activityDonors = firstRowOf(MyActivitysDonatedListActivity.class, new Intent().putExtra("targetUserId", "10201"),
				R.id.lv_activities_list);
		assertEquals("901", activityDonors.getStringExtra("activityId"));
		assertEquals("小伟", people(ActivityDonatedListActivtity.class, activityDonors));

		Intent circleDonors = firstRowOf(MyCirclesDonatedListActivity.class, new Intent().putExtra("targetUserId", "10201"),
				R.id.lv_activities_list);
		assertEquals(CircleDonatedListActivtity.class.getName(), circleDonors.getComponent().getClassName());
		// A circle donor list is keyed by circleId, not activityId.
		assertEquals("811", circleDonors.getStringExtra("circleId"));
		assertEquals("小伟", people(CircleDonatedListActivtity.class, circleDonors));
	}
}
