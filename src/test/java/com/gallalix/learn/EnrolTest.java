/*
 * Walks through the enrolment order and payment screens under Robolectric, reaching them through
 * CoachTest's trainer and classDetail helpers. The first test seeds two coupons and checks the
 * discount the screen applies by itself, then a coupon picked by hand. It also checks the form
 * rules, the stored order and both outcomes of PayTask, decided by its setPaidForTest switch.
 * tearDown turns that switch off so each test starts unpaid. The second test books two hours of an
 * hourly class and then checks that a new booking dialog shows those hours as taken.
 */
package com.gallalix.learn;

import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ClassDetailsActivity;
import com.gallalix.activity.EnrollOrderActivity;
import com.gallalix.activity.LearnCarTicketActivity;
import com.gallalix.activity.MyLearnCarActivity;
import com.gallalix.activity.PayOrderActivity;
import com.gallalix.activity.TrainerdetailActivity;
import com.gallalix.model.Coupon;
import com.gallalix.model.CouponItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Server;

/** Enrolment and payment (L5, L6) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EnrolTest {
	/**
	 * Gives the tests access to the stored orders and coupons, and coupon inserts through it.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		// Reset before the server stops, so a paid state set by one test does not carry into the
		// next.
		PayTask.setPaidForTest(false);
		TestServer.stop();
	}

	@Test
	public void enrolAppliesTheBestCouponChecksTheFormAndMakesTheOrderThenPays() throws Exception {
		String userId = TestServer.login("13900000021");
		// Two coupons worth 200 and 500; the order screen applies the larger one by itself.
		coupon(userId, "200");
		coupon(userId, "500");
		ClassDetailsActivity detail = CoachTest.classDetail(CoachTest.trainer("10006"), 0, 301);
		assertTrue(TestServer.waitFor(() -> "我要报名".equals(text(detail, R.id.bt_wantenroll))));
		detail.findViewById(R.id.bt_wantenroll).performClick();
		EnrollOrderActivity enrol = Robolectric.buildActivity(EnrollOrderActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// With the 500 coupon applied the price shown is 3300, so the class costs 3800: 3800 - 500
		// = 3300.
		assertTrue(TestServer.waitFor(() -> "-¥500".equals(text(enrol, R.id.tv_dudupay))));
		assertEquals("¥3300", text(enrol, R.id.tv_wanttoprice));

		enrol.findViewById(R.id.rl_cashpay).performClick();
		// The coupon row starts LearnCarTicketActivity for a result, with the full Coupon as an
		// extra. Entry 1 of its list is sent back as couponItem, which gives 3800 - 200 = 3600.
		ShadowActivity.IntentForResult picker = shadowOf(enrol).getNextStartedActivityForResult();
		assertEquals(LearnCarTicketActivity.class.getName(), picker.intent.getComponent().getClassName());
		CouponItem other = ((Coupon) picker.intent.getSerializableExtra("coupon")).getCouponList().get(1);
		shadowOf(enrol).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("couponItem", other));
		assertEquals("¥3600.0", text(enrol, R.id.tv_wanttoprice));

		// Submitting with empty name, phone and id fields is refused first. After that, an id
		// number that is too short is rejected by the id check before any order is made.
		enrol.findViewById(R.id.bt_submit).performClick();
		assertEquals("请填写好资料再提交订单", ShadowToast.getTextOfLatestToast());
		((EditText) enrol.findViewById(R.id.et_nickname)).setText("张三");
		((EditText) enrol.findViewById(R.id.et_Telphone)).setText("13900000021");
		((EditText) enrol.findViewById(R.id.et_idnum)).setText("1101051949");
		enrol.findViewById(R.id.bt_submit).performClick();
		assertEquals("身份证不符合规则", ShadowToast.getTextOfLatestToast());
		((EditText) enrol.findViewById(R.id.et_idnum)).setText("11010519491231002X");
		enrol.findViewById(R.id.bt_submit).performClick();
		// With a valid form the order is created on the server, and the screen finishes after
		// starting PayOrderActivity with trainerOrderId.
		assertTrue(TestServer.waitFor(() -> enrol.isFinishing()));
		Intent payIntent = shadowOf(enrol).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), payIntent.getComponent().getClassName());
		// The stored order, found by that id, belongs to the user and charges 3600; compareTo
		// ignores the BigDecimal's scale. The chosen coupon's orderId now points at the order.
		Map<String, Object> order = server.state.find("orders", "id", payIntent.getIntExtra("trainerOrderId", 0));
		assertEquals(userId, order.get("userId"));
		assertEquals(0, new BigDecimal("3600").compareTo((BigDecimal) order.get("userPayPrice")));
		assertEquals(order.get("id"), server.state.find("coupons", "id", other.getId()).get("orderId"));
		assertEquals("张三", order.get("realName"));
		// A new order list must show exactly one order once header and footer views are taken out
		// of the adapter count.
		MyLearnCarActivity orders = Robolectric.buildActivity(MyLearnCarActivity.class).setup().get();
		ListView list = orders.findViewById(R.id.lv_my_car);
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));

		PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, payIntent).setup().get();
		assertEquals("¥3600.0", text(pay, R.id.all_pain_rl));
		// Alipay is chosen. With PayTask unpaid, the first submit shows a failure toast, and the
		// order map read earlier still holds status "0".
		pay.findViewById(R.id.zhifubao_pay).performClick();
		pay.findViewById(R.id.bt_submit).performClick();
		assertTrue(TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败")));
		assertEquals("0", order.get("status"));

		// With the switch on, the next submit succeeds; the pay screen finishes and goes back to
		// the trainer page, whose enrolled count then reads one.
		PayTask.setPaidForTest(true);
		pay.findViewById(R.id.bt_submit).performClick();
		assertTrue(TestServer.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()) && pay.isFinishing()));
		Intent back = shadowOf(pay).getNextStartedActivity();
		assertEquals(TrainerdetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("10006", back.getStringExtra("targetUserId"));
		TrainerdetailActivity trainer = CoachTest.trainer("10006");
		assertEquals("(1)", text(trainer, R.id.tvenroll_num));
		trainer.findViewById(R.id.rlenroll).performClick();
		assertEquals(1, ((ViewGroup) trainer.findViewById(R.id.signup_container)).getChildCount());
	}

	@Test
	public void bookedHoursMakeAnHourOrderAndAreTakenForOthers() throws Exception {
		TestServer.login("13900000022");
		ClassDetailsActivity detail = CoachTest.classDetail(CoachTest.trainer("10006"), 1, 302);
		assertTrue(TestServer.waitFor(() -> "我要预约".equals(text(detail, R.id.bt_wantenroll))));
		detail.findViewById(R.id.bt_wantenroll).performClick();
		ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((ViewGroup) dialog.findViewById(R.id.ll_date)).getChildAt(2).performClick();
		// Day child 2 is picked, then cells 0 and 1 of time row 1, which makes two hours. The
		// order screen shows 300 for a quantity of 2.
		ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.ll_time)).getChildAt(1);
		row.getChildAt(0).performClick();
		row.getChildAt(1).performClick();
		dialog.findViewById(R.id.confirmdate).performClick();
		EnrollOrderActivity enrol = Robolectric.buildActivity(EnrollOrderActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertTrue(TestServer.waitFor(() -> "¥300".equals(text(enrol, R.id.tv_wanttoprice))));
		assertEquals("数量：2", text(enrol, R.id.tv_totalnum));
		((EditText) enrol.findViewById(R.id.et_nickname)).setText("李四");
		((EditText) enrol.findViewById(R.id.et_Telphone)).setText("13900000022");
		((EditText) enrol.findViewById(R.id.et_idnum)).setText("110105194912310021");
		enrol.findViewById(R.id.bt_submit).performClick();
		assertTrue(TestServer.waitFor(() -> enrol.isFinishing()));
		Map<String, Object> order = server.state.find("orders", "id",
				shadowOf(enrol).getNextStartedActivity().getIntExtra("trainerOrderId", 0));
		// The stored order lists both booked times.
		assertEquals(2, ((List<?>) order.get("learnTimeList")).size());

		// A fresh dialog for the same day must show the two booked cells disabled, while cell 2 of
		// that row stays enabled.
		ClassDetailsActivity again = CoachTest.classDetail(CoachTest.trainer("10006"), 1, 302);
		again.findViewById(R.id.bt_wantenroll).performClick();
		ViewGroup taken = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((ViewGroup) taken.findViewById(R.id.ll_date)).getChildAt(2).performClick();
		ViewGroup takenRow = (ViewGroup) ((ViewGroup) taken.findViewById(R.id.ll_time)).getChildAt(1);
		assertTrue(!takenRow.getChildAt(0).isEnabled() && !takenRow.getChildAt(1).isEnabled());
		assertTrue(takenRow.getChildAt(2).isEnabled());
	}

	/** A coupon of the user's for licence classes, as the orders area keeps them. */
	private void coupon(String userId, String money) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		// The id comes from the server's newId as a string and is stored as an int, the same value
		// the lookup below uses. The coupon is valid from now for one day (86400 seconds), counted
		// in epoch seconds.
		c.put("id", Integer.parseInt(server.state.newId()));
		c.put("userId", userId);
		c.put("money", money);
		c.put("usetype", 1);
		c.put("startTime", String.valueOf(System.currentTimeMillis() / 1000));
		c.put("finishTime", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
		server.state.insert("coupons", c);
		assertNotNull(server.state.find("coupons", "id", c.get("id")));
	}
}
