/*
 * Drives the circle screens under Robolectric against the server that TestServer.start returns,
 * and checks both what each screen shows and the rows left in server.state afterwards. Every test
 * gets a fresh server in start, and stop tears down Host and then the server, so rows one test
 * inserts or deletes never reach the next. Screens are reached either through the discover tab,
 * using DiscoverTest's discoverTab and open, or by building an activity from the Intent the
 * previous screen started. Server rows are read back through circle and server.state.find.
 */
package com.gallalix.campus;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.Host;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.CirCleDetailActivity;
import com.gallalix.activity.NewDonatedActivity;
import com.gallalix.activity.NewsActivity;
import com.gallalix.activity.PublicAlumniActivity;
import com.gallalix.activity.RepliesListActivity;
import com.gallalix.activity.SearchFriendCircleListActivity;
import com.gallalix.discover.DiscoverTest;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.Comment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Server;

/** K3: the school's circles (share, repost, delete, donate), other schools', replies, search, the report. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {
	/**
	 * Set anew in start for each test; its state tables are read to confirm what the screens sent.
	 */
	private Server server;

	@Before
	public void start() throws Exception {
		server = TestServer.start();
	}

	@After
	public void stop() throws Exception {
		// Host.stop runs before TestServer.stop; the feeds opened through news() were started via
		// Host.
		Host.stop();
		TestServer.stop();
	}

	/** The feed a row of the discover tab opens, for the user of the phone. */
	private static NewsActivity news(String phone, int row) throws Exception {
		// Logs the phone's user in, switches MainActivity to the discover tab, taps the given row
		// view and returns the activity its started Intent opens.
		return DiscoverTest.open(DiscoverTest.discoverTab(phone), row);
	}

	private static String id(ListView list, int row) {
		// Looks the row position up in the adapter that Host.rows gives for the list and returns
		// that CircleItem's id.
		return ((CircleItem) rows(list).getItem(row)).getId();
	}

	private Map<String, Object> circle(String id) {
		// Returns the circles row with that id, or null once it is gone, which the delete step
		// waits on.
		return server.state.find("circles", "id", id);
	}

	@Test
	public void theSchoolsCirclesShareRepostDeleteAndDonate() throws Exception {
		NewsActivity news = news("13800002011", R.id.rl_native_school_news); // 小伟 of 天河驾校
		String me = Engine.getInstance().getUserId(news);
		assertEquals("本校圈子", ((TextView) news.findViewById(R.id.title_tv)).getText().toString());
		ListView feed = (ListView) news.findViewById(R.id.lv_dynamic);
		// 小伟's own and 小红's, newest first; 南山驾校's is not in the school's circles.
		assertTrue(waitFor(() -> rows(feed).getCount() == 2));
		// Row 0 is the newer circle 812, the logged-in user's own; row 1 is 811, the one shared,
		// reposted and donated to below.
		assertEquals("812", id(feed, 0));
		assertEquals("811", id(feed, 1));

		// One share of 811 must raise both the adapter item's count and the server's shareCount to
		// 3.
		row(feed, 1).findViewById(R.id.tvShare).performClick();
		Campus.shareOnSina();
		assertTrue(waitFor(() -> ((CircleItem) rows(feed).getItem(1)).getShareCount() == 3));
		// The stored count is read as a Number and compared through longValue, whatever numeric
		// type the state holds.
		assertEquals(3L, ((Number) circle("811").get("shareCount")).longValue());

		// A repost is checked as a new circles row whose repostId is 811 and whose userId is the
		// current user.
		row(feed, 1).findViewById(R.id.tvRepost).performClick();
		assertTrue(waitFor(() -> server.state.find("circles", "repostId", "811") != null));
		assertEquals(me, server.state.find("circles", "repostId", "811").get("userId"));

		// Row 0's view is held before the delete; row 1's delete control stays GONE because 811 is
		// not the user's circle.
		View mine = row(feed, 0);
		assertEquals(View.GONE, row(feed, 1).findViewById(R.id.tvDelete).getVisibility());
		mine.findViewById(R.id.tvDelete).performClick();
		// The delete goes through a confirmation dialog, accepted here with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> circle("812") == null));
		// With 812 gone only 811 is left, now at row 0, which the donate step taps.
		assertEquals(1, rows(feed).getCount());

		row(feed, 0).findViewById(R.id.tvDonate).performClick();
		// The donate tap starts NewDonatedActivity carrying the circle id both as a string extra
		// and inside the serialized CircleItem.
		Intent donate = shadowOf(news).getNextStartedActivity();
		assertEquals(NewDonatedActivity.class.getName(), donate.getComponent().getClassName());
		assertEquals("811", donate.getStringExtra("circleId"));
		assertEquals("811", ((CircleItem) donate.getSerializableExtra("CircleItem")).getId());
	}

	@Test
	public void otherSchoolsCirclesOpenTheDetailWhichShares() throws Exception {
		NewsActivity news = news("13800002011", R.id.rl_other_school_news);
		ListView list = (ListView) news.findViewById(R.id.lv_list);
		assertTrue(waitFor(() -> rows(list).getCount() == 3));
		assertEquals("813", id(list, 0));
		list.performItemClick(null, 1, 0); // row 0 under the list's header
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals("813", open.getStringExtra("circleId"));

		// The detail screen is built from the captured Intent, so it loads circle 813 by the
		// circleId extra.
		CirCleDetailActivity detail = Robolectric.buildActivity(CirCleDetailActivity.class, open).setup().get();
		TextView content = (TextView) detail.findViewById(R.id.tvContent);
		assertTrue(waitFor(() -> "南山驾校的教练很耐心".equals(content.getText().toString())));
		Button share = (Button) detail.findViewById(R.id.btn_share);
		share.performClick();
		Campus.shareOnSina();
		// The share button's label carries the count; one share on 813 must lift it, and the
		// server row, to 2.
		assertTrue(waitFor(() -> "分享 2".equals(share.getText().toString())));
		assertEquals(2L, ((Number) circle("813").get("shareCount")).longValue());
	}

	@Test
	public void theRepliesNoticeOpensTheCommentsOnTheUsersCircles() throws Exception {
		NewsActivity news = news("13800002011", R.id.rl_native_school_news);
		// Sends the broadcast that announces one unread reply; pushUnreadDes carries a small JSON
		// object with a headImg field.
		news.sendBroadcast(new Intent("new_comment").putExtra("unreadReplies", "1").putExtra("pushUnreadDes", "{\"headImg\":\"\"}"));
		TextView notice = (TextView) news.findViewById(R.id.noticeTv);
		assertTrue(waitFor(() -> "1条新消息".equals(notice.getText().toString())));
		// Tapping the notice must start RepliesListActivity, which then lists the single reply
		// stored for the user's circles.
		news.findViewById(R.id.ll_notice).performClick();
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(RepliesListActivity.class.getName(), open.getComponent().getClassName());

		RepliesListActivity replies = Robolectric.buildActivity(RepliesListActivity.class, open).setup().get();
		ListView list = (ListView) replies.findViewById(R.id.lv_replies);
		assertTrue(waitFor(() -> rows(list).getCount() == 1));
		Comment reply = (Comment) rows(list).getItem(0);
		assertEquals("我也去！", reply.getComment());
		assertEquals("小红", reply.getCommentNickName());
	}

	@Test
	public void theSearchFindsTheFriendsCircles() throws Exception {
		// Only logs in; the search screen is built directly rather than through the discover tab.
		TestServer.login("13800002011"); // 小红 is 小伟's friend, 小丽 is not
		SearchFriendCircleListActivity search = Robolectric.buildActivity(SearchFriendCircleListActivity.class).setup().get();
		// With the keyword field empty the button shows a prompt toast.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		EditText keyword = (EditText) search.findViewById(R.id.et_keyword);
		ListView list = (ListView) search.findViewById(R.id.lv_circle);
		keyword.setText("科目二");
		search.findViewById(R.id.btn_search).performClick();
		// The first keyword matches one friend's circle, 811; the second matches nothing and
		// brings the no-result toast.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals("811", id(list, 0));
		keyword.setText("教练");
		search.findViewById(R.id.btn_search).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
		assertEquals("没有找到相关的圈子", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theReportToTheOldSchoolIsPublished() throws Exception {
		String me = TestServer.login("13800002011");
		// type "1" with an empty content extra opens the report form blank, so the first publish
		// hits the empty-content check.
		PublicAlumniActivity publish = Robolectric.buildActivity(PublicAlumniActivity.class,
				new Intent().putExtra("type", "1").putExtra("content", "")).setup().get();
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入汇报内容", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_content)).setText("拿到驾照了，谢谢母校");
		publish.findViewById(R.id.btn_publish).performClick();
		// A successful publish ends with result code 10, puts the text in the school extra and
		// leaves a circles row marked report "1" for the user.
		assertTrue(waitFor(() -> shadowOf(publish).getResultCode() == 10));
		assertEquals(me, server.state.find("circles", "report", "1").get("userId"));
		assertEquals("拿到驾照了，谢谢母校", shadowOf(publish).getResultIntent().getStringExtra("school"));
	}
}
