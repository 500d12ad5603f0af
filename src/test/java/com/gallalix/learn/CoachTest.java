/*
 * Exercises the coach list, the trainer detail page and the class detail screen under Robolectric,
 * with a test server started for each test. Every screen is built from the intent the previous
 * screen started, read through getNextStartedActivity, so navigation is checked through each
 * intent's component and extras. Server loads finish asynchronously, so checks on loaded content
 * go through TestServer.waitFor, which the tests assert true. The package-visible helpers trainer,
 * classRow and classDetail are reused by EnrolTest to reach a class's button. insertComments seeds
 * extra comment rows so that the comment paging can be driven.
 */
package com.gallalix.learn;

import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.ClassDetailsActivity;
import com.gallalix.activity.CoachActivity;
import com.gallalix.activity.EnrollOrderActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.TrainerdetailActivity;
import com.gallalix.model.TrainerInfo;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.Friend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Server;

/** Coaches, a trainer's page and a class (L2, L3, L4) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoachTest {
	/**
	 * Set in setUp. insertComments writes into its state, which lasts only until tearDown stops
	 * the server.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	@Test
	public void coachListSortsFiltersByLicenceAndCityAndOpensTheTrainer() throws Exception {
		TestServer.login("13900000011");
		// the home list tells the server the app's city (广州), and its tile opens the coaches
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting until the home list holds more than three items makes sure the home load, which
		// reports the city, has finished before the coach screen asks for coaches.
		assertTrue(TestServer.waitFor(() -> ((ListView) main.findViewById(R.id.lv_dudu)).getAdapter().getCount() > 3));
		main.findViewById(R.id.ll_trainer).performClick();
		CoachActivity coaches = Robolectric.buildActivity(CoachActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView list = coaches.findViewById(R.id.lv_coachitem);
		// The first load brings two coaches, in the default order asserted next.
		assertTrue(TestServer.waitFor(() -> names(list).size() == 2));
		assertEquals(List.of("王教练", "李教练"), names(list));

		// Item 1 of the left popup sorts by highest stars. The other coach moves to the top, and
		// the left label shows the chosen sort.
		pick(coaches, R.id.ll_left, 1);
		assertTrue(TestServer.waitFor(() -> names(list).get(0).equals("李教练")));
		assertEquals("星级最高", ((TextView) coaches.findViewById(R.id.tv_left)).getText().toString());

		// Item 1 of the right filter leaves no matching coach, so the empty view with the city tip
		// replaces the rows.
		pick(coaches, R.id.ll_right, 1);
		assertTrue(TestServer.waitFor(() -> names(list).isEmpty()));
		assertEquals(View.VISIBLE, coaches.findViewById(R.id.ll_empty).getVisibility());
		assertEquals("你所在的城市还没有合适的教练入驻，敬请期待...",
				((TextView) coaches.findViewById(R.id.tvTips)).getText().toString());

		// Item 0 of the right filter brings both coaches back.
		pick(coaches, R.id.ll_right, 0);
		assertTrue(TestServer.waitFor(() -> names(list).size() == 2));
		// the adapter gives the row the coach's id
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Because the adapter puts the coach's user id on the row, the integer 10006 works as a
		// view id. The row is built at getHeaderViewsCount, which skips the header views and gives
		// the first coach row.
		row.findViewById(10006).performClick();
		Intent next = shadowOf(coaches).getNextStartedActivity();
		assertEquals(TrainerdetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10006", next.getStringExtra("targetUserId"));
	}

	@Test
	public void trainerPageShowsProfileCarsTabsAndOpensCallChatAndClass() throws Exception {
		// trainer returns only after the class list gets its adapter, which happens after the
		// page's data loads, so the header fields checked here are already filled.
		TrainerdetailActivity page = trainer("10006");
		assertEquals("通过率：95.00%", text(page, R.id.tv_pass_rate));
		assertEquals("(2)", text(page, R.id.tvcomment_num));
		// The comment count label and the number of comment views agree at two.
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.comment_container)).getChildCount());

		LinearLayout cars = page.findViewById(R.id.home_image_list);
		assertEquals(2, cars.getChildCount());
		// Tapping the second car picture opens ImagePagerActivity with both pictures, and its
		// indicator starts at the tapped one, 2/2.
		cars.getChildAt(1).findViewById(R.id.ivImg).performClick();
		Intent pager = shadowOf(page).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(2, pager.getStringArrayListExtra("picList").size());
		ImagePagerActivity photos = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		assertEquals("2/2", text(photos, R.id.tv_indicator));

		// This trainer has no enrolled students, so the enrol tab shows its empty tip.
		page.findViewById(R.id.rlenroll).performClick();
		assertEquals("还没有学员报名哦", text(page, R.id.tvTips));

		// The title's right button first asks for confirmation in a dialog; confirming with isok
		// starts ACTION_CALL to the service number.
		page.findViewById(R.id.tvTitleRight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.isok).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		// With no login, the chat tap only shows a dialog. After logging in, the same tap starts
		// ChatActivity with the trainer as the friend.
		page.findViewById(R.id.rl_chattosb).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestServer.login("13900000012");
		page.findViewById(R.id.rl_chattosb).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10006", ((Friend) chat.getSerializableExtra("friend")).getUserId());

		// 301 is the class's id, used as a view id as classRow relies on. The detail intent
		// carries both the ClassInfo and the trainer id.
		classRow(page, 0, 301).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(ClassDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(301, ((ClassInfo) detail.getSerializableExtra("ClassInfo")).getClassId());
		assertEquals("10006", detail.getStringExtra("targetUserId"));
	}

	/** Adds n five-star comments on 王教练 (10002), the newest last. */
	private void insertComments(int n) {
		// Each comment gets a distinct modifyTime in seconds that grows with i, so the last one
		// inserted is the newest. All are for trainer 10002 from user 10004.
		for (int i = 0; i < n; i++) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("trainerId", "10002");
			c.put("userId", "10004");
			c.put("commentNickName", "学员" + i);
			c.put("starGive", "5");
			c.put("comment", "好");
			c.put("modifyTime", String.valueOf(1700200000 + i));
			server.state.insert("comments", c);
		}
	}

	@Test
	public void commentsPageOnFromTheLastShownOne() throws Exception {
		// The 30 inserted comments plus the one already seeded give a count of 31. The page shows
		// 25 comments and a trailing load-more view, 26 children in all. Tapping child 25 fetches
		// the remaining 6, for 25 + 6 = 31 children, and the seeded comment ends the list.
		insertComments(30);
		TrainerdetailActivity page = trainer("10002");
		LinearLayout comments = page.findViewById(R.id.comment_container);
		assertEquals("(31)", text(page, R.id.tvcomment_num));
		assertEquals(26, comments.getChildCount());
		comments.getChildAt(25).performClick();
		assertTrue(TestServer.waitFor(() -> comments.getChildCount() == 31));
		assertEquals("小陈", ((TextView) comments.getChildAt(30).findViewById(R.id.commentName)).getText().toString());
	}

	@Test
	public void aFullPageOfCommentsLeavesOneLoadMoreAtTheEnd() throws Exception {
		// The 61 comments page as 25 plus a load-more view (26), then 50 plus a load-more view
		// (51), then all 61 with no load-more view, because the last page brings only 11.
		insertComments(60);
		TrainerdetailActivity page = trainer("10002");
		LinearLayout comments = page.findViewById(R.id.comment_container);
		assertEquals(26, comments.getChildCount());
		comments.getChildAt(25).performClick();
		// Waiting for at least 51 and then asserting exactly 51 catches a load that leaves more
		// than one load-more view behind.
		assertTrue(TestServer.waitFor(() -> comments.getChildCount() >= 51));
		assertEquals(51, comments.getChildCount());
		comments.getChildAt(50).performClick();
		assertTrue(TestServer.waitFor(() -> comments.getChildCount() >= 61));
		assertEquals(61, comments.getChildCount());
		assertEquals("小陈", ((TextView) comments.getChildAt(60).findViewById(R.id.commentName)).getText().toString());
	}

	@Test
	public void carPicturesArrowOfATrainerThatDidNotLoadOpensNothing() throws Exception {
		// An unknown trainer id brings the not-found toast, and the car arrow must then start
		// nothing.
		TrainerdetailActivity page = Robolectric.buildActivity(TrainerdetailActivity.class,
				new Intent().putExtra("targetUserId", "99999")).setup().get();
		assertTrue(TestServer.waitFor(() -> "教练不存在".equals(ShadowToast.getTextOfLatestToast())));
		page.findViewById(R.id.iv_go_o).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void classDetailEnrolsOrBooksCheckedHours() throws Exception {
		TestServer.login("13900000013");
		TrainerdetailActivity page = trainer("10006");
		ClassDetailsActivity licence = classDetail(page, 0, 301);
		// The button text is set only after the class loads, so the test waits for the enrol
		// label.
		assertTrue(TestServer.waitFor(() -> "我要报名".equals(text(licence, R.id.bt_wantenroll))));
		assertEquals("全包本地普通班", text(licence, R.id.tv_classname));
		// A licence class's button goes straight to EnrollOrderActivity with the class.
		licence.findViewById(R.id.bt_wantenroll).performClick();
		Intent enrol = shadowOf(licence).getNextStartedActivity();
		assertEquals(EnrollOrderActivity.class.getName(), enrol.getComponent().getClassName());
		assertEquals(301, ((ClassInfo) enrol.getSerializableExtra("ClassInfo")).getClassId());

		ClassDetailsActivity hourly = classDetail(page, 1, 302);
		// Class 302 reads "book" rather than "enrol", and its button opens a date and time dialog
		// instead of the order screen.
		assertTrue(TestServer.waitFor(() -> "我要预约".equals(text(hourly, R.id.bt_wantenroll))));
		hourly.findViewById(R.id.bt_wantenroll).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirm checks the date first and then the time, with a toast for each missing choice.
		dialog.findViewById(R.id.confirmdate).performClick();
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		((ViewGroup) dialog.findViewById(R.id.ll_date)).getChildAt(1).performClick();
		dialog.findViewById(R.id.confirmdate).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		// ll_time holds rows of hour cells. Cell 2 of row 0 is the 10 o'clock cell, as the
		// startTime check below confirms.
		ViewGroup hours = dialog.findViewById(R.id.ll_time);
		View ten = ((ViewGroup) hours.getChildAt(0)).getChildAt(2);
		assertTrue(ten.isEnabled());
		ten.performClick();
		dialog.findViewById(R.id.confirmdate).performClick();
		Intent booking = shadowOf(hourly).getNextStartedActivity();
		assertEquals(EnrollOrderActivity.class.getName(), booking.getComponent().getClassName());
		// classTimeList is a JSON string. Its first entry's startTime is in seconds, so it is
		// multiplied by 1000 before the hour is read in the default time zone.
		long start = new JSONObject(booking.getStringExtra("classTimeList")).getJSONArray("classTimeList")
				.getJSONObject(0).getLong("startTime");
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(start * 1000);
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		// Confirming with a valid choice also closes the dialog.
		assertFalse(dialog.isShowing());

		// Class 305 at position 1 of trainer 10002 is full: its button reads full and is disabled.
		TrainerdetailActivity full = trainer("10002");
		ClassDetailsActivity fullClass = classDetail(full, 1, 305);
		assertTrue(TestServer.waitFor(() -> "满额".equals(text(fullClass, R.id.bt_wantenroll))));
		assertFalse(fullClass.findViewById(R.id.bt_wantenroll).isEnabled());
	}

	/**
	 * Builds the trainer page and waits until the class list has an adapter, which marks the end
	 * of the page's load; callers then read header fields and class rows.
	 */
	static TrainerdetailActivity trainer(String userId) throws Exception {
		Intent intent = new Intent().putExtra("targetUserId", userId);
		TrainerdetailActivity page = Robolectric.buildActivity(TrainerdetailActivity.class, intent).setup().get();
		assertTrue(TestServer.waitFor(() -> ((ListView) page.findViewById(R.id.xl_class_list)).getAdapter() != null));
		return page;
	}

	/** The row of a class on the trainer's page; the adapter gives its body the class's id. */
	static View classRow(TrainerdetailActivity page, int position, int classId) {
		ListView classes = page.findViewById(R.id.xl_class_list);
		// getView builds the row with no layout pass. If no view in the row has classId,
		// findViewById returns null and the caller's performClick throws.
		return classes.getAdapter().getView(position, null, classes).findViewById(classId);
	}

	/** Opens a class of the trainer's page as its row does. */
	static ClassDetailsActivity classDetail(TrainerdetailActivity page, int position, int classId) {
		// The row click only records an intent, so building ClassDetailsActivity from that intent
		// runs the detail screen with exactly what the row passed.
		classRow(page, position, classId).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		return Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup().get();
	}

	/**
	 * Collects the nick names of TrainerInfo items only, so header, footer and other adapter items
	 * are left out; an empty adapter gives an empty list.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof TrainerInfo) {
				names.add(((TrainerInfo) adapter.getItem(i)).getNickName());
			}
		}
		return names;
	}

	/** Opens a filter's popup and taps its item. */
	private static void pick(CoachActivity coaches, int filter, int item) {
		// The filter click shows a popup. Its rootcategory list then gets an item click at
		// position item, with the same value as the id.
		coaches.findViewById(filter).performClick();
		PopupWindow popup = shadowOf(coaches.getApplication()).getLatestPopupWindow();
		ListView items = popup.getContentView().findViewById(R.id.rootcategory);
		items.performItemClick(null, item, item);
	}
}
