/*
 * Tests of the list screens, reached either from the profile of 10201 or built directly for the
 * logged-in user, against the stub server. They check list contents, where tapping a row leads,
 * the empty case, and paging with the load-more footer, including a page that fails and is asked
 * for again. openFromProfile caches the profile in page, so one test builds it once and its group
 * rows are inserted only once. rows unwraps the list's header adapter and waits for an exact row
 * count.
 */
package com.gallalix.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.CircleListActivity;
import com.gallalix.activity.GetActivityDetailActivity;
import com.gallalix.activity.MyFollowUserListActivity;
import com.gallalix.activity.OtherFollowMeUserListActivity;
import com.gallalix.activity.UserFavListActivity;
import com.gallalix.activity.UserImgListActivity;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.model.FollowUserItem;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.utils.NetUtil;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.Fav;
import com.gallalix.vo.UserImg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Server;

/** P6: a user's lists, opened from the profile (UserInfoActivity2), from what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
	private Server server;
	private String userId;
	/**
	 * Built on the first openFromProfile call of a test and reused, so fromGroup and its room
	 * inserts run at most once per test.
	 */
	private UserInfoActivity2 page;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		userId = TestServer.login("13911110005");
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/** Opens the list that a row of 小伟's profile opens, the profile opened from a group once. */
	private Activity openFromProfile(int row, Class<? extends Activity> screen) throws Exception {
		if (page == null) {
			page = ProfilesTest.fromGroup(server, userId, "10201");
		}
		page.findViewById(row).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		// The started intent must name the expected screen before that screen is built from it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The rows of a list, headers and footers left out, once there are count of them. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> rows(Activity screen, int list, int count) throws Exception {
		ListAdapter adapter = ((ListView) screen.findViewById(list)).getAdapter();
		// The cast holds only while the list has a header or footer; the wrapped adapter counts
		// data rows alone.
		ListAdapter data = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		// The count must be exact, so a page that is loaded twice fails the wait.
		assertTrue(TestServer.waitFor(() -> data.getCount() == count));
		List<T> rows = new ArrayList<T>();
		for (int i = 0; i < data.getCount(); i++) {
			rows.add((T) data.getItem(i));
		}
		return rows;
	}

	private static Intent tap(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		// Positions passed here count header rows, so they can be higher than the row's index in
		// rows.
		view.performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void followsAndFansOfAUser() throws Exception {
		Activity follows = openFromProfile(R.id.rl_ActivitysDonatedListWith, MyFollowUserListActivity.class);
		List<FollowUserItem> followed = rows(follows, R.id.lv_my_follow_list, 1);
		assertEquals("小丽", followed.get(0).getNickName());
		// Data row 0 (小丽) sits at list position 1, after one header.
		Intent next = tap(follows, R.id.lv_my_follow_list, 1);
		assertEquals(UserInfoActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("10204", next.getStringExtra("targetUserId"));

		Activity fans = openFromProfile(R.id.rlgetMyCirclesDonatedList, OtherFollowMeUserListActivity.class);
		List<FollowUserItem> fan = rows(fans, R.id.lv_my_follow_list, 2);
		assertEquals("小红", fan.get(0).getNickName());
		assertEquals("小刚", fan.get(1).getNickName());
	}

	/** Adds n users who follow the logged-in user. */
	private void insertFans(int n) {
		for (int i = 0; i < n; i++) {
			Map<String, Object> fan = new LinkedHashMap<String, Object>();
			fan.put("userId", "fan" + i);
			fan.put("nickName", "粉丝" + i);
			server.state.insert("users", fan);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", "fan" + i);
			row.put("targetUserId", userId);
			server.state.insert("follows", row);
		}
	}

	@Test
	public void anEmptyListSaysSoAndAFullPageStaysWhenNoMoreCome() throws Exception {
		Intent mine = new Intent().putExtra("targetUserId", userId);
		Activity follows = Robolectric.buildActivity(MyFollowUserListActivity.class, mine).setup().get();
		// A user who follows no one gets a toast and the empty view.
		assertTrue(TestServer.waitFor(() -> "无追捧的人!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, follows.findViewById(R.id.ll_empty).getVisibility());

		// exactly one page of fans: loading more brings none, and the 25 stay listed
		insertFans(25);
		// The load-more click below must hide the footer, keep the list shown and raise no toast.
		Activity fans = Robolectric.buildActivity(OtherFollowMeUserListActivity.class, mine).setup().get();
		rows(fans, R.id.lv_my_follow_list, 25);
		View more = fans.findViewById(R.id.xlv_footer_content);
		ShadowToast.reset();
		more.performClick();
		// Advances the main looper's clock by one second so delayed posts from the click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(TestServer.waitFor(() -> more.getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, fans.findViewById(R.id.lv_my_follow_list).getVisibility());
		// Null means no toast at all since the reset.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoadMoreThatFailsIsAskedForAgainAndNoPageIsSkippedOrRepeated() throws Exception {
		// 55 fans make pages of 25, 25 and 5.
		insertFans(55);
		Activity fans = Robolectric.buildActivity(OtherFollowMeUserListActivity.class,
				new Intent().putExtra("targetUserId", userId)).setup().get();
		rows(fans, R.id.lv_my_follow_list, 25);
		View more = fans.findViewById(R.id.xlv_footer_content);
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rows(fans, R.id.lv_my_follow_list, 50);

		// the third page fails once: the network is gone
		server.stop();
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(TestServer.waitFor(() -> NetUtil.NET_FAILED.equals(ShadowToast.getTextOfLatestToast())));
		// Restarted on the port of the base URL the app uses, so the retry reaches the server
		// again.
		server.start(URI.create(System.getProperty("gallalix.baseUrl")).getPort());
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<FollowUserItem> all = rows(fans, R.id.lv_my_follow_list, 55);
		// Exactly 55 rows with 粉丝50 at index 50 and 粉丝54 at index 54: after the retry the third
		// page is added once, in order.
		assertEquals("粉丝50", all.get(50).getNickName());
		assertEquals("粉丝54", all.get(54).getNickName());
	}

	@Test
	public void favouritesCirclesAndImagesOfAUser() throws Exception {
		Activity favs = openFromProfile(R.id.rl_fav, UserFavListActivity.class);
		List<Fav> fav = rows(favs, R.id.lv_users_favs, 2);
		assertEquals("南山公益讲堂", fav.get(0).getActivityTitle());
		assertEquals("南山驾校的教练很耐心", fav.get(1).getCircleContent());
		// Position 1 is the first favourite, an activity, so the tap opens its detail with
		// activityId 902.
		Intent next = tap(favs, R.id.lv_users_favs, 1);
		assertEquals(GetActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("902", next.getStringExtra("activityId"));

		// a new circle post with pictures shows in the user's circles and images
		Map<String, Object> pic = new LinkedHashMap<String, Object>();
		pic.put("thumbUrl", "http://127.0.0.1/files/t1");
		pic.put("orientUrl", "http://127.0.0.1/files/o1");
		List<Object> imgs = new ArrayList<Object>();
		imgs.add(pic);
		Map<String, Object> circle = new LinkedHashMap<String, Object>();
		circle.put("id", "880");
		circle.put("userId", "10201");
		circle.put("topicContent", "新车到了");
		circle.put("imgList", imgs);
		// Per the assertion below, this post is listed before the user's seeded one.
		circle.put("modifyTime", "1700900000");
		server.state.insert("circles", circle);

		Activity circles = openFromProfile(R.id.rl_photo, CircleListActivity.class);
		List<CircleItem> posts = rows(circles, R.id.lv_circle, 2);
		assertEquals("新车到了", posts.get(0).getTopicContent());
		assertEquals("周末一起去练车吗", posts.get(1).getTopicContent());

		// Built directly rather than from the profile.
		Activity images = Robolectric.buildActivity(UserImgListActivity.class,
				new Intent().putExtra("targetUserId", "10201")).setup().get();
		List<UserImg> withPictures = rows(images, R.id.lv_user_img, 1);
		assertEquals("新车到了", withPictures.get(0).getCircleContent());
		// The one post with pictures is tapped at list position 2.
		Intent pager = tap(images, R.id.lv_user_img, 2);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// The pager gets the full-size URL, not the thumbnail.
		assertEquals("http://127.0.0.1/files/o1", pager.getStringArrayListExtra("picList").get(0));
	}
}
