/*
 * Robolectric tests of the post detail screen, driven against the stub server that
 * TestServer.start hands back, whose in-memory state each test seeds and then checks. Most tests
 * open a post through the forum list's row click, as a user would, so the detail activity gets the
 * intent the list built. They then tap views, wait for toasts or adapter changes with
 * TestServer.waitFor, and check the server's tables. One test also logs a raw XMPP client in as
 * the comment's author to catch the pushed reply count.
 */
package com.gallalix.forum;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.BBSDetailActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.utils.NetUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ModifyPacket;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.ModifyProvider;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Server;

/** F2: a post, opened from the forum tab. */
@RunWith(RobolectricTestRunner.class)
public class BBSDetailTest {
	private Server server;
	/**
	 * Set only by the push test; tearDown disconnects it when set, before the server stops.
	 */
	private XMPPConnection phone;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		if (phone != null) {
			phone.disconnect();
		}
		TestServer.stop();
	}

	/** The post opened from the list's row as BBSFragment opens it. */
	private static BBSDetailActivity openFromList(MainActivity main, int index) throws Exception {
		ListView lv = Forum.list(main);
		lv.performItemClick(row(lv, index), index + 2, 0);
		// Builds the detail activity from the intent the row click started, so its extras are
		// exactly what the list sent.
		BBSDetailActivity detail = Robolectric.buildActivity(BBSDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// A non-empty title in the head view shows the post's details have arrived from the
		// server.
		assertTrue(TestServer.waitFor(() -> !text(head(detail), R.id.tv_title).isEmpty()));
		return detail;
	}

	private static ListView comments(BBSDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.lv_bbs_detail);
	}

	private static View head(BBSDetailActivity detail) {
		// Adapter position 1 is the post's head view; passing a null convertView builds a fresh
		// view on each call, so every read shows the adapter's current data.
		return comments(detail).getAdapter().getView(1, null, comments(detail));
	}

	private static boolean toast(String text) throws Exception {
		// Polls until the latest toast matches, since each toast only appears once the server's
		// answer is back.
		return TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The post and its counts; praise and its undoing, a share and a report; back, the list shows the new counts. */
	@Test
	public void showsThePostPraisesSharesReportsAndTheListFollows() throws Exception {
		// The returned id is the logged-in user's userId in the server's tables.
		String me = TestServer.login("13900000021");
		MainActivity main = Forum.open();
		BBSDetailActivity detail = openFromList(main, 0);
		assertEquals("科目二倒车入库技巧", text(head(detail), R.id.tv_title));
		assertEquals("帖子回复 (1)", text(head(detail), R.id.tv_receive));
		assertEquals("举报", text(detail.getWindow().getDecorView(), R.id.tvTitleRight));
		assertEquals("说得好，学员都这么练", text(row(comments(detail), 0), R.id.tv_content));

		detail.findViewById(R.id.iv_good).performClick();
		assertTrue(toast("赞+1"));
		// The seeded post 801 already has one praise, so this tap makes 2 and the head reads 赞2;
		// the second tap takes it back to 1.
		assertEquals(2, server.state.findAll("bbsPraises", "bbsId", "801").size());
		assertEquals("赞2", text(head(detail), R.id.tv_good));
		detail.findViewById(R.id.iv_good).performClick();
		assertTrue(toast("取消赞"));
		assertEquals("赞1", text(head(detail), R.id.tv_good));
		assertEquals(1, server.state.findAll("bbsPraises", "bbsId", "801").size());

		detail.findViewById(R.id.iv_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_weixin).performClick();
		assertTrue(toast("分享成功"));
		// Choosing layout_weixin in the share dialog is stored with platType "3".
		assertEquals("3", server.state.find("bbsShares", "userId", me).get("platType"));

		detail.findViewById(R.id.tvTitleRight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_lajiguanggao).performClick();
		assertTrue(toast("已举报"));
		// The report is filed against user 10006, the same target the forum list's report of post
		// 801 gets.
		assertEquals("10006", server.state.find("reports", "userId", me).get("targetUserId"));

		detail.findViewById(R.id.back_img).performClick();
		assertTrue(detail.isFinishing());
		// After back, row 0 of the forum list shows the share made above as a share count of 1.
		assertTrue(TestServer.waitFor(() -> text(row(Forum.list(main), 0), R.id.tv_sharenum).equals("1")));
	}

	/** A comment needs text; one with an emoji, then a reply to a comment, whose author gets the count pushed; one's own goes again. */
	@Test
	public void commentsRepliesWithPushAndDeletesOwnComment() throws Exception {
		String me = TestServer.login("13900000022");
		// The Smack listener adds from the connection's reader thread while the test thread polls,
		// so a concurrent list is used.
		List<Map<String, Object>> pushes = new CopyOnWriteArrayList<Map<String, Object>>();
		// Parses query elements in the jabber:iq:modify namespace into ModifyPacket; without it
		// the type filter below would match nothing. It must be registered before the connection
		// reads packets.
		ProviderManager.getInstance().addIQProvider("query", "jabber:iq:modify", new ModifyProvider());
		phone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1",
				Integer.getInteger("gallalix.xmppPort"), "im.messaging.example"));
		phone.connect();
		// Logs in as user 10002, the author of the seeded comment that is replied to below.
		phone.login("10002", "coach10002", "phone");
		phone.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				pushes.add(((ModifyPacket) packet).getModify());
			}
		}, new PacketTypeFilter(ModifyPacket.class));
		// The session is marked available before any reply is sent, so the push can reach it.
		phone.sendPacket(new Presence(Presence.Type.available));
		BBSDetailActivity detail = openFromList(Forum.open(), 0);
		EditText reply = (EditText) detail.findViewById(R.id.et_reply);

		detail.findViewById(R.id.tv_send).performClick();
		// An empty box sends nothing and only shows this toast.
		assertTrue(toast("说点什么吧"));
		reply.setText("加油");
		detail.findViewById(R.id.iv_expresion).performClick();
		ViewPager faces = (ViewPager) detail.findViewById(R.id.vp_expression);
		// instantiateItem returns page 0's GridView directly, so its items can be tapped without
		// scrolling the pager.
		GridView page = (GridView) faces.getAdapter().instantiateItem(faces, 0);
		// Item 0 is a face; the stored comment then holds both "[微笑]" and the typed text.
		page.performItemClick(null, 0, 0);
		detail.findViewById(R.id.tv_send).performClick();
		assertTrue(toast("评论成功"));
		String text = (String) server.state.find("bbsComments", "commentUserId", me).get("comment");
		assertTrue(text, text.contains("[微笑]") && text.contains("加油"));
		// The post had one comment; with the new one the adapter counts 5 items, the two comments
		// plus the list's other items.
		assertTrue(TestServer.waitFor(() -> comments(detail).getAdapter().getCount() == 5));
		assertEquals("帖子回复 (2)", text(head(detail), R.id.tv_receive));

		// Row 0 is now the comment just sent, so row 1 is the seeded comment by 王教练.
		row(comments(detail), 1).findViewById(R.id.iv_reply).performClick();
		assertTrue(TestServer.waitFor(() -> "回复 王教练：".equals(String.valueOf(reply.getHint()))));
		reply.setText("谢谢");
		detail.findViewById(R.id.tv_send).performClick();
		assertTrue(TestServer.waitFor(() -> server.state.find("bbsComments", "comment", "谢谢") != null));
		Map<String, Object> answer = server.state.find("bbsComments", "comment", "谢谢");
		// The reply points at comment 811 as parent and at its author 10002 as recipient.
		assertEquals("811", answer.get("parentId"));
		assertEquals("10002", answer.get("toUserId"));
		assertTrue(TestServer.waitFor(() -> !pushes.isEmpty()));
		// The push carries the recipient's unread reply count, 1 here, and a JSON string
		// describing the reply that includes headImg.
		assertEquals(1, pushes.get(0).get("unreadReplies"));
		assertTrue(new JSONObject((String) pushes.get(0).get("pushUnreadDes")).has("headImg"));

		// The reply is listed first, so row 0's delete button acts on it.
		assertTrue(TestServer.waitFor(() -> text(row(comments(detail), 0), R.id.tv_content).equals("谢谢")));
		row(comments(detail), 0).findViewById(R.id.tv_del).performClick();
		Forum.confirm();
		assertTrue(toast("删除成功"));
		assertNull(server.state.find("bbsComments", "comment", "谢谢"));
		// After the delete the head still reads (2), the same count it showed before the reply was
		// sent.
		assertEquals("帖子回复 (2)", text(head(detail), R.id.tv_receive));
	}

	/** Deleting a comment that is already gone says it failed. */
	@Test
	public void deletingAGoneCommentFails() throws Exception {
		TestServer.login("13900000023");
		BBSDetailActivity detail = openFromList(Forum.open(), 0);
		((EditText) detail.findViewById(R.id.et_reply)).setText("第一");
		detail.findViewById(R.id.tv_send).performClick();
		assertTrue(TestServer.waitFor(() -> comments(detail).getAdapter().getCount() == 5));
		// The comment is removed from the server behind the app's back, so the list still shows it
		// while the delete request finds nothing.
		server.state.table("bbsComments").remove(server.state.find("bbsComments", "comment", "第一"));
		row(comments(detail), 0).findViewById(R.id.tv_del).performClick();
		Forum.confirm();
		assertTrue(toast("删除失败"));
	}

	/** The main screen's and the post's receivers of the app's own actions (need_reLogin, comment_detail_del...) take no other app's broadcast. */
	@Test
	public void theAppsOwnActionsReachNoReceiverOpenToOtherApps() throws Exception {
		TestServer.login("13900000026");
		BBSDetailActivity detail = openFromList(Forum.open(), 0);
		int own = 0;
		// A receiver counts as the app's own when its first action does not start with "android.";
		// only action 0 of each filter is checked.
		for (ShadowApplication.Wrapper receiver : shadowOf(detail.getApplication()).getRegisteredReceivers()) {
			if (!receiver.intentFilter.getAction(0).startsWith("android.")) {
				own++;
				assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
			}
		}
		// At least three of the app's own receivers must have been found, so the loop cannot pass
		// by checking none.
		assertTrue(own > 2);
	}

	/** A post deleted since the list loaded says so and closes: no button is left acting on a post that is not there. */
	@Test
	public void aPostDeletedSinceTheListLoadedSaysSoAndCloses() throws Exception {
		MainActivity main = Forum.open();
		// The post disappears after the list loaded, so the row still shows it and the detail
		// screen asks for a post that is gone.
		server.state.table("bbsPosts").remove(server.state.find("bbsPosts", "title", "科目二倒车入库技巧"));
		ListView lv = Forum.list(main);
		// Position 2 is row 0, past the list's two leading positions.
		lv.performItemClick(row(lv, 0), 2, 0);
		BBSDetailActivity detail = Robolectric.buildActivity(BBSDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(toast("帖子不存在或已被删除"));
		assertTrue(detail.isFinishing());
	}

	/** A load-more of the comments that fails is asked for again, and no page is skipped. */
	@Test
	public void aFailedLoadMoreOfCommentsSkipsNoPage() throws Exception {
		Object bbsId = server.state.find("bbsPosts", "title", "科目二倒车入库技巧").get("id");
		for (int i = 0; i < 14; i++) { // 15 comments with the seed's one: two pages of 10
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("commentId", server.state.newId());
			comment.put("bbsId", bbsId);
			comment.put("commentUserId", "10002");
			comment.put("comment", "评论" + i);
			// Distinct, rising times give the added comments a fixed order.
			comment.put("modifyTime", 1700000000L + i);
			server.state.insert("bbsComments", comment);
		}
		BBSDetailActivity detail = openFromList(Forum.open(), 0);
		int firstPage = comments(detail).getAdapter().getCount();
		View more = detail.findViewById(R.id.xlv_footer_content);
		// With the server stopped, the load-more request fails and the app shows
		// NetUtil.NET_FAILED.
		server.stop();
		more.performClick();
		// Advances the main looper a second so any delayed work posted by the footer click runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(toast(NetUtil.NET_FAILED));
		// Restarts on the port of the app's base URL, so the app's requests reach it again.
		server.start(URI.create(System.getProperty("gallalix.baseUrl")).getPort());
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 15 comments in pages of 10 leave 5 for page two; if the failed request had moved the
		// page on, the retry would ask for page three and add nothing.
		assertTrue(TestServer.waitFor(() -> comments(detail).getAdapter().getCount() == firstPage + 5));
	}

	/** One's own post offers 删除: the forum list deletes it, and the post closes. */
	@Test
	public void deletesOwnPost() throws Exception {
		String me = TestServer.login("13900000024");
		// The new post lands at row 1 of the forum list, after seeded post 801.
		String mine = Forum.post(server, me, "广州市", "我的帖子");
		MainActivity main = Forum.open();
		BBSDetailActivity detail = openFromList(main, 1);
		assertEquals("删除", text(detail.getWindow().getDecorView(), R.id.tvTitleRight));
		detail.findViewById(R.id.tvTitleRight).performClick();
		Forum.confirm();
		assertTrue(detail.isFinishing());
		assertTrue(toast("删除成功"));
		assertNull(server.state.find("bbsPosts", "id", mine));
		// Only the two seeded posts remain.
		assertEquals(2, rows(Forum.list(main)).getCount());
	}

	/** A comment that writes out an HTML tag shows as typed, in the list of every reader. */
	@Test
	public void aCommentWithAnHtmlTagShowsAsTyped() throws Exception {
		TestServer.login("13900000025");
		BBSDetailActivity detail = openFromList(Forum.open(), 0);
		((EditText) detail.findViewById(R.id.et_reply)).setText("网页插图用<img>标签");
		detail.findViewById(R.id.tv_send).performClick();
		assertTrue(TestServer.waitFor(() -> comments(detail).getAdapter().getCount() == 5));
		// The angle brackets and tag name show literally in the row.
		assertEquals("网页插图用<img>标签", text(row(comments(detail), 0), R.id.tv_content));
	}

	/** The face panel's backspace, with the cursor right after a face inside the text, takes out that face. */
	@Test
	public void backspaceAfterAFaceInsideTheTextTakesOutThatFace() throws Exception {
		TestServer.login("13900000026");
		BBSDetailActivity detail = openFromList(Forum.open(), 0);
		EditText reply = (EditText) detail.findViewById(R.id.et_reply);
		reply.setText("加油[微笑]好");
		// "加油" is 2 characters and "[微笑]" 4, so index 6 puts the cursor right after the face's
		// closing bracket.
		reply.setSelection(6);
		detail.findViewById(R.id.iv_expresion).performClick();
		ViewPager faces = (ViewPager) detail.findViewById(R.id.vp_expression);
		GridView page = (GridView) faces.getAdapter().instantiateItem(faces, 0);
		// Only "[微笑]" goes, joining "加油" and "好".
		page.performItemClick(null, 17, 0); // after the page's 17 faces
		assertEquals("加油好", reply.getText().toString());
	}

	/** A post's single photo opens full size in the pager. */
	@SuppressWarnings("unchecked")
	@Test
	public void aPhotoOpensInThePager() throws Exception {
		String id = Forum.post(server, "10003", "广州市", "考场照片");
		// putFile returns the stored file's id, appended below to the post's imgIds in the
		// server's state.
		String photo = server.state.putFile(new byte[] {1, 2, 3}, "image/jpeg");
		((List<Object>) server.state.find("bbsPosts", "id", id).get("imgIds")).add(photo);
		// Opened straight from an intent carrying only bbsId, not through the list.
		BBSDetailActivity detail = Robolectric.buildActivity(BBSDetailActivity.class,
				new Intent().putExtra("bbsId", id)).setup().get();
		// With one image the head shows iv_oneimage once the post has loaded.
		assertTrue(TestServer.waitFor(() -> head(detail).findViewById(R.id.iv_oneimage).getVisibility() == View.VISIBLE));
		head(detail).findViewById(R.id.iv_oneimage).performClick();
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// The pager gets the photo's URL, which ends in the server's /files/ path and the file id.
		assertTrue(pager.getStringArrayListExtra("picList").get(0).endsWith("/files/" + photo));
		ImagePagerActivity shown = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		assertEquals("1/1", text(shown.getWindow().getDecorView(), R.id.tv_indicator));
	}
}
