/*
 * Covers three flows: the invite screen, the main screen's banner share and the rewards screen.
 * Each test checks what the screen shows and the records the server holds afterwards. Each test
 * logs in its own phone number, builds the activity with setup() and polls with
 * TestServer.waitFor, because the screens fill in only after their requests return. Robolectric
 * records started intents instead of launching them, so the test takes each intent from the shadow
 * and builds the target activity from it by hand.
 */
package com.gallalix.learn;

import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.CashArrivedActivity;
import com.gallalix.activity.InviteFriendActivity;
import com.gallalix.activity.LearnCarWardActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.RewardRuleActivity;
import com.gallalix.model.Coupon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** Invitations and rewards (L10) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	/**
	 * Assigned anew in setUp for each test; tests read server.state to check the records the app
	 * wrote.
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
	public void inviteShowsTheRateAndAFirstShareGivesTheCoupons() throws Exception {
		// The returned id is the key for looking up this user's coupons and share receipts in
		// server.state.
		String userId = TestServer.login("13900000041");
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		// waitFor returns false if the rate never appears, so assertTrue turns a load that never
		// finishes into a failure instead of a hang.
		assertTrue(TestServer.waitFor(() -> text(invite, R.id.tv_rate).contains("5%")));
		invite.findViewById(R.id.layout_weixin).performClick();
		// The first share is confirmed by a toast and must already have credited exactly two
		// coupons to the user.
		assertTrue(TestServer.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(2, server.state.findAll("coupons", "userId", userId).size());
		invite.findViewById(R.id.layout_qq).performClick();
		// A second share on another channel is seen only in server state: the number of share
		// receipts reaches two.
		assertTrue(TestServer.waitFor(() -> server.state.findAll("shareReceives", "userId", userId).size() == 2));
		// The coupon count is still two after the second share, so the coupons come with the first
		// share only.
		assertEquals(2, server.state.findAll("coupons", "userId", userId).size());
		invite.findViewById(R.id.tv_ward).performClick();
		// getNextStartedActivity removes the recorded intent, and the rules screen is then built
		// from it so its title can be checked.
		Intent rules = shadowOf(invite).getNextStartedActivity();
		assertEquals(RewardRuleActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals("奖励规则", text(Robolectric.buildActivity(RewardRuleActivity.class, rules).setup().get(), R.id.title_tv));
	}

	/** The banner of MainActivity shares through the share sheet, then shows the coupons received. */
	@Test
	public void bannerShareOpensTheCouponsReceivedOnce() throws Exception {
		TestServer.login("13900000042");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CashArrivedActivity first = share(main);
		assertEquals("¥200", text(first, R.id.tv_money1));
		assertEquals("包过班", text(first, R.id.tv_class1));
		assertEquals("小时班", text(first, R.id.tv_class3));
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_juan3).getVisibility());
		assertEquals("恭喜你获得了250元学车现金券", text(first, R.id.tv_msg));
		// Sharing again from the same main screen leads to the already-received message and the go
		// button instead of new coupons.
		CashArrivedActivity again = share(main);
		assertEquals("您已经领取了学车红包咯", text(again, R.id.tv_msg));
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn_go).getVisibility());
	}

	@Test
	public void rewardsShowTheSumAndListOfTheRewardsTheServerHolds() throws Exception {
		TestServer.login("13800000004");
		LearnCarWardActivity rewards = Robolectric.buildActivity(LearnCarWardActivity.class).setup().get();
		// The sum is the two parts asserted next: 20.00 for registrations plus 190.00 for learning
		// gives 210.00.
		assertTrue(TestServer.waitFor(() -> "210.00".equals(text(rewards, R.id.tv_summoney))));
		assertEquals("20.00", text(rewards, R.id.tv_regmoney));
		assertEquals("190.00", text(rewards, R.id.tv_learnmoney));
		assertEquals("2人", text(rewards, R.id.tv_regcount));
		ListView list = rewards.findViewById(R.id.lv_cardetail);
		// The adapter count includes header and footer views, so they are subtracted to count the
		// three reward rows alone.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3));
		// Index getHeaderViewsCount() is the first data row, which here is the +190.00 reward.
		View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("+190.00", ((TextView) newest.findViewById(R.id.tvMoney)).getText().toString());
		rewards.findViewById(R.id.btn_get).performClick();
		assertEquals(InviteFriendActivity.class.getName(), shadowOf(rewards).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Taps share, picks the WeChat layout in the dialog that opens, then waits for the coupon
	 * screen. Each poll removes one started intent, so any intent for another activity is dropped
	 * until one for CashArrivedActivity turns up. The one-slot array carries that intent out of
	 * the lambda, which can capture only effectively final locals.
	 */
	private static CashArrivedActivity share(MainActivity main) throws Exception {
		main.findViewById(R.id.btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_weixin).performClick();
		Intent[] next = new Intent[1];
		assertTrue(TestServer.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
				&& CashArrivedActivity.class.getName().equals(next[0].getComponent().getClassName())));
		// The coupon screen reads a Coupon from the "coupon" extra, so the intent must carry one
		// before the screen is built from it.
		assertTrue(next[0].getSerializableExtra("coupon") instanceof Coupon);
		return Robolectric.buildActivity(CashArrivedActivity.class, next[0]).setup().get();
	}
}
