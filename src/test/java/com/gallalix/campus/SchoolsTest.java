/*
 * Checks the school screens for logged-in users against a fresh TestServer: ProvinceSchoolList,
 * whose province list picks a province or the hot list and whose main list shows schools two to a
 * row with a follow button each, the followed-schools grid of UserNoticeSchoolListActivity with
 * its unfollow button, and the school search. Each follow or unfollow is confirmed both on screen
 * and in the schoolFollows table, and a follow made in one step changes what the next step shows.
 */
package com.gallalix.campus;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ProvinceSchoolList;
import com.gallalix.activity.SearchSchoolLoginedActivity;
import com.gallalix.activity.UserNoticeSchoolListActivity;
import com.gallalix.model.School;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Server;

/** K1: schools by province and the hot list, following them, the followed schools, the search. */
@RunWith(RobolectricTestRunner.class)
public class SchoolsTest {
	/**
	 * Fresh per test; its schools table sizes the hot list and schoolFollows records each follow.
	 */
	private Server server;

	@Before
	public void start() throws Exception {
		server = TestServer.start();
	}

	@After
	public void stop() {
		TestServer.stop();
	}

	@SuppressWarnings("unchecked")
	private static School left(ListView schools, int row) {
		// Each main-list row is a Map of schools by side; this returns the School under "left".
		return ((Map<String, School>) rows(schools).getItem(row)).get("left");
	}

	@Test
	public void aProvinceListsItsSchoolsTheButtonFollowsAndTheFollowedSchoolsShow() throws Exception {
		String userId = TestServer.login("13900000001");
		ProvinceSchoolList screen = Robolectric.buildActivity(ProvinceSchoolList.class).setup().get();
		ListView schools = (ListView) screen.findViewById(R.id.list_view);
		// Two schools per row, rounded up: seven schools give (7 + 1) / 2 = 4 rows, so the hot
		// list holds every school in the table.
		int hotRows = (server.state.table("schools").size() + 1) / 2; // two schools a row
		assertTrue(waitFor(() -> rows(schools).getCount() == hotRows));

		ListView provinces = (ListView) screen.findViewById(R.id.listview_province);
		// Province row 0 is the hot list and row 1 is Beijing; the click narrows the list to that
		// province's single school.
		TextView beijing = (TextView) row(provinces, 1).findViewById(R.id.province_item);
		assertEquals("北京市", beijing.getText().toString());
		beijing.performClick();
		assertTrue(waitFor(() -> rows(schools).getCount() == 1 && "朝阳驾校".equals(left(schools, 0).getSchoolName())));

		// The follow button sits inside the left half of the row, reached through R.id.left.
		TextView follow = (TextView) row(schools, 0).findViewById(R.id.left).findViewById(R.id.btn_statue);
		assertEquals("+关注", follow.getText().toString());
		follow.performClick();
		// The same button flips to the unfollow label once the follow succeeds, and a
		// schoolFollows row with the school's name appears.
		assertTrue(waitFor(() -> "取消关注".equals(follow.getText().toString())));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("朝阳驾校", server.state.find("schoolFollows", "userId", userId).get("schoolName"));

		// The hot list now has the followed school first.
		row(provinces, 0).findViewById(R.id.province_item).performClick();
		// Back on the hot list, the followed school takes the first row's left place while the row
		// count stays the same.
		assertTrue(waitFor(() -> rows(schools).getCount() == hotRows && "朝阳驾校".equals(left(schools, 0).getSchoolName())));

		// The user's followed schools, as UserInfoActivity2 opens them; the button there unfollows.
		UserNoticeSchoolListActivity followed = Robolectric.buildActivity(UserNoticeSchoolListActivity.class,
				new Intent().putExtra("targetUserId", userId)).setup().get();
		// The grid's adapter is read directly, and getView builds a row view whose button runs the
		// adapter's unfollow.
		ListAdapter rows = ((GridView) followed.findViewById(R.id.grid_school_view)).getAdapter();
		assertTrue(waitFor(() -> rows.getCount() == 1));
		View row = rows.getView(0, null, null);
		assertEquals("朝阳驾校", ((TextView) row.findViewById(R.id.school_name)).getText().toString());
		row.findViewById(R.id.school_notice_btn).performClick();
		assertTrue(waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast())));
		// After unfollowing, no schoolFollows row is left for the user.
		assertTrue(server.state.findAll("schoolFollows", "userId", userId).isEmpty());
	}

	/** A user who follows no school sees the tips, not a blank grid. */
	@Test
	public void noFollowedSchoolShowsTheTips() throws Exception {
		String userId = TestServer.login("13900000002");
		UserNoticeSchoolListActivity followed = Robolectric.buildActivity(UserNoticeSchoolListActivity.class,
				new Intent().putExtra("targetUserId", userId)).setup().get();
		// A user with no follows gets the empty toast, and the ll_empty tips view is shown.
		assertTrue(waitFor(() -> "无关注的学校了!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, followed.findViewById(R.id.ll_empty).getVisibility());
	}

	@Test
	public void theSearchFindsSchoolsByNameAndARowFollows() throws Exception {
		String userId = TestServer.login("13900000001");
		ProvinceSchoolList list = Robolectric.buildActivity(ProvinceSchoolList.class).setup().get();
		// tvSearch starts SearchSchoolLoginedActivity, built below from the captured Intent.
		list.findViewById(R.id.tvSearch).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(SearchSchoolLoginedActivity.class.getName(), next.getComponent().getClassName());

		SearchSchoolLoginedActivity search = Robolectric.buildActivity(SearchSchoolLoginedActivity.class, next).setup().get();
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入学校名称", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.et_keyword)).setText("西湖");
		search.findViewById(R.id.btn_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.lv_school);
		assertTrue(waitFor(() -> found.getAdapter().getCount() == 1));
		assertEquals("西湖驾校", ((School) found.getAdapter().getItem(0)).getSchoolName());
		// Tapping a result follows that school at once, and the adapter item's followed flag turns
		// to "1".
		found.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("西湖驾校", server.state.find("schoolFollows", "userId", userId).get("schoolName"));
		assertEquals("1", ((School) found.getAdapter().getItem(0)).getFollowed());
	}
}
