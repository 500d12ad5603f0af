/*
 * Robolectric tests of the forum tab in MainActivity, run against the stub server that
 * TestServer.start seeds with posts, ads and users. Each test opens the tab through Forum.open,
 * then taps rows, head views and footers and checks the rows, the intent sent to the detail
 * screen, toasts and the server's tables. The list's adapter keeps the head with ads and the sort
 * buttons at position 1, so data row 0 is clicked at position 2.
 */
package com.gallalix.forum;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.BBSDetailActivity;
import com.gallalix.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import stubserver.Server;

/** F1: the forum tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ForumListTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a freshly seeded server; tearDown stops it.
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/** The title's city's posts, hottest first, then newest; its ads; a tap opens the post; a new city reloads. */
	@Test
	public void listsTheCityHotAndNewWithAdsAndOpensAPost() throws Exception {
		MainActivity main = Forum.open();
		ListView lv = Forum.list(main);
		// The seeded data gives the default city two posts, with post 801 first as the hottest.
		assertEquals(2, rows(lv).getCount());
		assertEquals("科目二倒车入库技巧", text(row(lv, 0), R.id.tv_content));
		// getView at position 1 builds the head view, whose ad pager holds the two seeded ads.
		View head = lv.getAdapter().getView(1, null, lv);
		assertEquals(2, ((ViewPager) head.findViewById(R.id.adViewPager)).getAdapter().getCount());

		head.findViewById(R.id.tv_newbbs).performClick();
		// tv_newbbs reorders by time, putting 周末班还有名额, post 802, first.
		assertTrue(TestServer.waitFor(() -> text(row(lv, 0), R.id.tv_content).equals("周末班还有名额")));
		lv.performItemClick(row(lv, 0), 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(BBSDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("802", open.getStringExtra("bbsId"));
		assertEquals(0, open.getIntExtra("position", -1));
		// The intent carries the post id, its row index and bbs_delete as the type.
		assertEquals("bbs_delete", open.getStringExtra("type"));

		// another city, picked on the first tab
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(0).performClick();
		main.findViewById(R.id.tvCurrentCity).performClick();
		Intent choose = shadowOf(main).getNextStartedActivity();
		// Feeds back the city picker's result under request code 50, as if 深圳市 had been chosen
		// there.
		shadowOf(main).receiveResult(choose, 50, new Intent().putExtra("cityName", "深圳市"));
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(2).performClick();
		// Back on the forum tab the list reloads for 深圳市, which has one post.
		assertTrue(TestServer.waitFor(() -> rows(lv).getCount() == 1
				&& text(row(lv, 0), R.id.tv_content).equals("南山考场路线分享")));
	}

	/** Ten posts a page; load-more brings the next. */
	@Test
	public void loadsTheNextPage() throws Exception {
		// Nine new posts plus the two seeded make 11, so the first page holds 10 and load-more
		// brings the 11th.
		for (int i = 0; i < 9; i++) {
			Forum.post(server, "10003", "广州市", "帖子" + i);
		}
		MainActivity main = Forum.open();
		ListView lv = Forum.list(main);
		assertEquals(10, rows(lv).getCount());
		lv.findViewById(R.id.xlv_footer_content).performClick();
		// Advances the main looper a second so any delayed work posted by the footer click runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(TestServer.waitFor(() -> rows(lv).getCount() == 11));
		// The seeded post 周末班还有名额 is the one pushed to the second page.
		assertEquals("周末班还有名额", text(row(lv, 10), R.id.tv_content));
	}

	/** One's own post offers 删除, which deletes it; another's offers 举报, with a reason. */
	@Test
	public void deletesOwnPostAndReportsAnother() throws Exception {
		String me = TestServer.login("13900000011");
		// The user's own post is listed at row 1, after the hottest seeded post.
		String mine = Forum.post(server, me, "广州", "我的帖子");
		MainActivity main = Forum.open();
		ListView lv = Forum.list(main);
		assertEquals("我的帖子", text(row(lv, 1), R.id.tv_content));

		View oper = row(lv, 1).findViewById(R.id.tv_oper);
		assertEquals("删除", ((android.widget.TextView) oper).getText().toString());
		oper.performClick();
		Forum.confirm();
		assertTrue(TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, server.state.find("bbsPosts", "id", mine));
		assertEquals(2, rows(lv).getCount());

		oper = row(lv, 0).findViewById(R.id.tv_oper);
		assertEquals("举报", ((android.widget.TextView) oper).getText().toString());
		oper.performClick();
		// The wait's result is not asserted; if the dialog never shows, the next lines fail
		// instead.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_feifa) != null);
		Dialog reasons = ShadowDialog.getLatestDialog();
		reasons.findViewById(R.id.btn_feifa).performClick();
		assertTrue(TestServer.waitFor(() -> "已举报".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> report = server.state.find("reports", "userId", me);
		assertEquals("10006", report.get("targetUserId"));
		// The report names post 801 at the start of its content and targets user 10006.
		assertTrue(report.get("content").toString().startsWith("举报了帖子id：801"));
	}

	/** Reporting asks a logged-out user to log in first. */
	@Test
	public void reportAsksToLogIn() throws Exception {
		MainActivity main = Forum.open();
		row(Forum.list(main), 0).findViewById(R.id.tv_oper).performClick();
		// Without a login, the tap shows a dialog asking to log in and no report is filed.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(server.state.table("reports").isEmpty());
	}
}
