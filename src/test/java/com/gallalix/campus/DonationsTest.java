/*
 * Checks donations made from NewDonatedActivity and the screens around it, under Robolectric
 * against a fresh TestServer for each test. A donation screen is built either from the extras
 * CircleAdapter's donate button sends, in donateToCircle, or from the Intent an activity's detail
 * screen starts; each test then triggers a share or an app download and reads the donations table
 * of server.state. The last test also walks the screen's ad pager, whose fragments are found
 * through the static DonateAdFragment.fragmentMap that maps each made fragment to its page number,
 * scanned by page.
 */
package com.gallalix.campus;

import static com.gallalix.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.AppDetailActivity;
import com.gallalix.activity.GetActivityDetailActivity;
import com.gallalix.activity.NewDonatedActivity;
import com.gallalix.fragment.AdFragmentItem;
import com.gallalix.fragment.DonateAdFragment;
import com.gallalix.model.App;
import com.gallalix.vo.CircleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Server;

/** K5: donating to a circle or an activity by sharing, by a sponsor's app or ad, and the donated-with grid. */
@RunWith(RobolectricTestRunner.class)
public class DonationsTest {
	/**
	 * Fresh for each test; its donations table is where every donation is checked.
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

	/** NewDonatedActivity as CircleAdapter's 打赏 opens it for circle 811. */
	private static NewDonatedActivity donateToCircle() {
		// Only the id is set on this CircleItem; the share text waited for later names the poster
		// and content, which this object does not carry.
		CircleItem circle = new CircleItem();
		circle.setId("811");
		return Robolectric.buildActivity(NewDonatedActivity.class, new Intent().putExtra("type", 1)
				.putExtra("circleId", "811").putExtra("CircleItem", circle).putExtra("pos", 0)).setup().get();
	}

	private static boolean shows(NewDonatedActivity screen, String text) {
		// Exact match on share_content, used inside waitFor to tell when the screen's text has
		// loaded.
		return text.equals(((TextView) screen.findViewById(R.id.share_content)).getText().toString());
	}

	@Test
	public void sharingACircleRecordsTheDonation() throws Exception {
		String me = TestServer.login("13900000003");
		NewDonatedActivity screen = donateToCircle();
		assertTrue(waitFor(() -> shows(screen, "我为小红的校园圈动态打赏：今天科目二一次过了！")));
		// One tap on the WeChat share records the donation, toasts success and finishes the
		// screen.
		screen.findViewById(R.id.ll_share_wechat).performClick();
		assertTrue(waitFor(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> donation = server.state.find("donations", "userId", me);
		assertEquals("811", donation.get("circleId"));
		assertEquals("share", donation.get("way"));
		assertEquals("3", donation.get("platType")); // WeChat Moments
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sharingAnActivityRecordsTheDonationUpToTenADay() throws Exception {
		String me = TestServer.login("13900000003");
		GetActivityDetailActivity detail = Robolectric.buildActivity(GetActivityDetailActivity.class,
				new Intent().putExtra("activityId", "901")).setup().get();
		// The detail screen's donate button starts NewDonatedActivity; that same Intent builds
		// both donation screens below.
		detail.findViewById(R.id.btnDonate).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		NewDonatedActivity screen = Robolectric.buildActivity(NewDonatedActivity.class, next).setup().get();
		assertTrue(waitFor(() -> shows(screen, "我为《驾校春游》活动打赏，一起来支持吧！")));
		screen.findViewById(R.id.ll_share_sina).performClick();
		assertTrue(waitFor(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("901", server.state.find("donations", "userId", me).get("activityId"));

		// The first donation plus nine copies gives 1 + 9 = 10 rows for the user, the daily limit
		// the next share must hit.
		for (int i = 1; i < 10; i++) { // nine more today
			// Each insert gets its own map, copied from the first donation row.
			Map<String, Object> row = new LinkedHashMap<String, Object>(server.state.find("donations", "userId", me));
			server.state.insert("donations", row);
		}
		NewDonatedActivity again = Robolectric.buildActivity(NewDonatedActivity.class, next).setup().get();
		assertTrue(waitFor(() -> shows(again, "我为《驾校春游》活动打赏，一起来支持吧！")));
		// With ten already recorded, the eleventh share is refused by toast and no row is added,
		// so the count stays at 10.
		again.findViewById(R.id.ll_share_qqzone).performClick();
		assertTrue(waitFor(() -> "您24小时之内打赏次数已超过10次，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(10, server.state.findAll("donations", "userId", me).size());
	}

	@Test
	public void aSponsorsAppDonatesAndTheAdTabsShowTheirAds() throws Exception {
		String me = TestServer.login("13900000003");
		NewDonatedActivity screen = donateToCircle();
		ListView apps = (ListView) screen.findViewById(R.id.lv_applist);
		assertTrue(waitFor(() -> apps.getAdapter().getCount() == 2)); // the Android apps
		assertEquals("校园跑腿", ((App) apps.getAdapter().getItem(0)).getAppName());
		// Tapping the first app passes appId 1001 and the circle id on to AppDetailActivity.
		apps.performItemClick(null, 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals("1001", next.getStringExtra("appId"));
		assertEquals("811", next.getStringExtra("circleId"));

		AppDetailActivity app = Robolectric.buildActivity(AppDetailActivity.class, next).setup().get();
		assertTrue(waitFor(() -> "校园跑腿".equals(((TextView) app.findViewById(R.id.tv_app_name)).getText().toString())));
		// The download button makes the donation itself: way "app", rewardMoney "1.00", tied to
		// circle 811.
		app.findViewById(R.id.btn_download).performClick();
		assertTrue(waitFor(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> donation = server.state.find("donations", "userId", me);
		assertEquals("app", donation.get("way"));
		assertEquals("811", donation.get("circleId"));
		assertEquals("1.00", donation.get("rewardMoney"));

		// The ad tabs: page 1 (学历教育) is shown, and 数码电器 turns to page 2.
		ListView studyAds = page(1);
		// page(1) waits until the first page's fragment exists; its one ad row is a string that
		// starts with the ad's title.
		assertTrue(waitFor(() -> studyAds.getAdapter().getCount() == 1));
		assertTrue(((String) studyAds.getAdapter().getItem(0)).startsWith("英语四级网课"));
		studyAds.performItemClick(null, 0, 0);
		// Tapping an ad starts an activity viewing the ad's link, read back as the Intent's data
		// string.
		assertEquals("http://www.app.example/ad/1101", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.tv_digital).performClick();
		// The digital tab moves the pager to index 1, which is page number 2 in fragmentMap, and
		// marks itself selected.
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.ad_view_pager)).getCurrentItem());
		assertTrue(screen.findViewById(R.id.tv_digital).isSelected());
		ListView digitalAds = page(2);
		assertTrue(waitFor(() -> digitalAds.getAdapter().getCount() == 1));
		assertTrue(((String) digitalAds.getAdapter().getItem(0)).startsWith("蓝牙耳机"));
	}

	/** The ad list of the pager's page (1 to 8) once its fragment is made. */
	private static ListView page(int number) throws Exception {
		// The fragment for a page may not exist yet, so its number is waited for before the map is
		// scanned.
		assertTrue(waitFor(() -> DonateAdFragment.fragmentMap.containsValue(number)));
		for (Map.Entry<AdFragmentItem, Integer> e : DonateAdFragment.fragmentMap.entrySet()) {
			// The Integer value is unboxed and compared with the int page number.
			if (e.getValue() == number) {
				return (ListView) e.getKey().getView().findViewById(R.id.lv_ad);
			}
		}
		throw new AssertionError();
	}
}
