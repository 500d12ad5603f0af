/*
 * Checks the two schoolmate screens for a logged-in user against a fresh TestServer:
 * SchoolFellowActivity, where picking a graduation year lists that year's schoolmates and a row
 * opens their profile, and SameSessionFellowActivity, which lists the user's own year and refuses
 * a user whose profile has no school.
 */
package com.gallalix.campus;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.SameSessionFellowActivity;
import com.gallalix.activity.SchoolFellowActivity;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.vo.SchoolFellow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** K2: schoolmates of the user's school by the year picked, and of the user's own year. */
@RunWith(RobolectricTestRunner.class)
public class FellowsTest {

	@Before
	public void start() throws Exception {
		TestServer.start();
	}

	@After
	public void stop() {
		TestServer.stop();
	}

	@Test
	public void aYearListsThatYearsSchoolmatesAndARowOpensTheProfile() throws Exception {
		TestServer.login("13800002011"); // 小伟 of 天河驾校, 2020届
		SchoolFellowActivity screen = Robolectric.buildActivity(SchoolFellowActivity.class).setup().get();
		ListView years = (ListView) screen.findViewById(R.id.lv_school_time);
		ListView fellows = (ListView) screen.findViewById(R.id.lv_newfriendslist);
		// With current year Y, index Y − 2019 holds 2019届, so the year list runs from the current
		// year downward one per row; index y2019 − 1 is then 2020届.
		int y2019 = Calendar.getInstance().get(Calendar.YEAR) - 2019;
		assertEquals("2019届", years.getAdapter().getItem(y2019));

		// Each click passes the index as both position and id and reloads the fellows list; each
		// year shown has one schoolmate.
		years.performItemClick(null, y2019, y2019);
		assertTrue(waitFor(() -> rows(fellows).getCount() == 1
				&& "小刚".equals(((SchoolFellow) rows(fellows).getItem(0)).getNickName())));
		years.performItemClick(null, y2019 - 1, y2019 - 1);
		assertTrue(waitFor(() -> rows(fellows).getCount() == 1
				&& "小红".equals(((SchoolFellow) rows(fellows).getItem(0)).getNickName())));

		// The row opens UserInfoActivity2 with the schoolmate's user id, 10202, as targetUserId.
		row(fellows, 0).performClick();
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserInfoActivity2.class.getName(), profile.getComponent().getClassName());
		assertEquals("10202", profile.getStringExtra("targetUserId"));
	}

	@Test
	public void sameSessionListsTheUsersOwnYearAndNeedsTheSchoolSet() throws Exception {
		TestServer.login("13800002011");
		SameSessionFellowActivity screen = Robolectric.buildActivity(SameSessionFellowActivity.class).setup().get();
		ListView fellows = (ListView) screen.findViewById(R.id.lv_fellow);
		// The user's own year holds the same single schoolmate, user 10202.
		assertTrue(waitFor(() -> rows(fellows).getCount() == 1));
		assertEquals("10202", ((SchoolFellow) rows(fellows).getItem(0)).getUserId());

		// Logs out before logging in the second user, so the new screen reads that user's profile.
		Engine.getInstance().exitLogin(RuntimeEnvironment.getApplication());
		TestServer.login("13900000002"); // a new user, with no school in the profile
		// Only the toast matters here, so the built activity is not kept.
		Robolectric.buildActivity(SameSessionFellowActivity.class).setup();
		assertTrue(waitFor(() -> "请先在资料里填写学校".equals(ShadowToast.getTextOfLatestToast())));
	}
}
