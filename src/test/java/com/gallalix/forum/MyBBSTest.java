/*
 * Robolectric tests of MyBBSActivity, built with no extras, listing only the logged-in user's
 * posts from the stub server. Posts are seeded with Forum.post, the list is waited for until it
 * has the expected row count, and taps are checked against the intent sent to the detail screen
 * and the server's tables. A second test runs the detail screen from this list and checks that
 * only this list shows the new counts after back.
 */
package com.gallalix.forum;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.BBSDetailActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.MyBBSActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** F4: 我的帖子, as MeFragment opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class MyBBSTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/**
	 * Waits for exactly count rows, since the list arrives from the server after setup.
	 */
	private static MyBBSActivity open(int count) throws Exception {
		MyBBSActivity my = Robolectric.buildActivity(MyBBSActivity.class).setup().get();
		assertTrue(TestServer.waitFor(() -> rows(list(my)).getCount() == count));
		return my;
	}

	private static ListView list(MyBBSActivity my) {
		return (ListView) my.findViewById(R.id.lv_dudu);
	}

	/** Only one's own posts, newest first; a tap opens one; 删除 deletes one. */
	@Test
	public void listsOpensAndDeletesOwnPosts() throws Exception {
		String me = TestServer.login("13900000041");
		String older = Forum.post(server, me, "广州市", "旧帖");
		// Backdating the older post fixes the newest-first order, whatever clock time Forum.post
		// used.
		server.state.find("bbsPosts", "id", older).put("modifyTime", 1700000000L);
		String newer = Forum.post(server, me, "深圳市", "新帖");
		MyBBSActivity my = open(2);
		ListView lv = list(my);
		assertEquals("新帖", text(row(lv, 0), R.id.tv_content));

		// Position 1 is row 0, past the list's single leading position.
		lv.performItemClick(row(lv, 0), 1, 0);
		Intent open = shadowOf(my).getNextStartedActivity();
		assertEquals(BBSDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(newer, open.getStringExtra("bbsId"));
		// The type tells the detail screen it was opened from this list, not from the forum tab's,
		// which sends bbs_delete.
		assertEquals("my_bbs_list", open.getStringExtra("type"));
		assertEquals(0, open.getIntExtra("position", -1));

		// Row 1 is the backdated post, which the delete removes from the server and the list.
		row(lv, 1).findViewById(R.id.tv_oper).performClick();
		Forum.confirm();
		assertTrue(TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(server.state.find("bbsPosts", "id", older));
		assertEquals(1, rows(lv).getCount());
	}

	/** Back from a post opened here, this list shows its new counts; the forum tab's list keeps its own. */
	@Test
	public void backFromAPostUpdatesThisListOnly() throws Exception {
		String me = TestServer.login("13900000042");
		Forum.post(server, me, "深圳市", "我的帖子");
		MainActivity main = Forum.open();
		MyBBSActivity my = open(1);
		list(my).performItemClick(row(list(my), 0), 1, 0);
		BBSDetailActivity detail = Robolectric.buildActivity(BBSDetailActivity.class,
				shadowOf(my).getNextStartedActivity()).setup().get();
		// The title is read from the activity's content view, which holds the post's head once it
		// has loaded.
		assertTrue(TestServer.waitFor(() -> "我的帖子".equals(text(detail.findViewById(android.R.id.content), R.id.tv_title))));
		detail.findViewById(R.id.iv_good).performClick();
		assertTrue(TestServer.waitFor(() -> "赞+1".equals(ShadowToast.getTextOfLatestToast())));
		detail.findViewById(R.id.back_img).performClick();

		// After back, this list's row shows the praise given on the detail screen.
		assertTrue(TestServer.waitFor(() -> text(row(list(my), 0), R.id.tv_goodnum).equals("1")));
		// The forum tab's row 0 still shows the reply count it loaded with, untouched by the
		// praise on this list's post.
		assertEquals("1", text(row(Forum.list(main), 0), R.id.tv_talknum));
	}
}
