/*
 * Covers three coupon screens. First, the coupon list's two tabs, filled with coupons that
 * OrderApi gives the user, one of which is spent on an order. Second, the same list screen as a
 * picker when it is opened with a Coupon extra. Third, the credited-coupons screen built from a
 * Coupon. The helpers build coupon items with a fixed validity window, build list rows straight
 * from the adapter and read which drawable resource a row's stamp was created from.
 */
package com.gallalix.order;

import static com.gallalix.Host.text;
import static com.gallalix.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.CashArrivedActivity;
import com.gallalix.activity.LearnCarTicketActivity;
import com.gallalix.model.Coupon;
import com.gallalix.model.CouponItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.OrderApi;
import stubserver.Server;

/** O5: the student's coupons in their two tabs, the coupon picker of the enrolment, the coupons credited. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
	/**
	 * Assigned in setUp; the first test gives coupons and makes orders through server.state.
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

	/**
	 * Builds the view for adapter position i with no recycled view, so header views, if any, count
	 * toward i.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Every item gets the same start and finish times, so the two tests differ only in id, money
	 * and usetype.
	 */
	private static CouponItem item(int id, String money, int usetype) {
		CouponItem c = new CouponItem();
		c.setId(id);
		c.setMoney(money);
		c.setUsetype(usetype);
		c.setStartTime("1700000000");
		c.setFinishTime("1900000000");
		return c;
	}

	@Test
	public void theTabsListTheCouponsToUseAndTheUsedOrExpiredOnes() throws Exception {
		String me = TestServer.login("13900000003");
		// Gives three coupons of 30, 50 and 20. The 50 one is then spent on an order, and the 20
		// one, given with -1 as its last argument, ends up in the unusable tab.
		OrderApi.giveCoupon(server.state, me, 30, 2, 30);
		Map<String, Object> used = OrderApi.giveCoupon(server.state, me, 50, 1, 30);
		OrderApi.giveCoupon(server.state, me, 20, 2, -1);
		Map<String, Object> cls = server.state.find("classes", "classId", 301);
		// Spending the 50 coupon lowers the pay price by exactly 50: a class price P gives P − 50.
		Map<String, Object> order = OrderApi.newOrder(server.state, me, cls, "200", null, used);
		assertEquals(new BigDecimal((String) cls.get("price")).subtract(new BigDecimal(50)), order.get("userPayPrice"));

		LearnCarTicketActivity tickets = Robolectric.buildActivity(LearnCarTicketActivity.class).setup().get();
		ListView list = (ListView) tickets.findViewById(R.id.lv_ticket);
		// Only the 30 coupon is left to use, so the first tab lists one row.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals("¥30", text(row(list, 0), R.id.tv_money));
		assertEquals("小时班", text(row(list, 0), R.id.tv_class));

		// The second tab lists both other coupons: the 20 with the unused stamp first, then the
		// spent 50 with the used stamp.
		tickets.findViewById(R.id.tv_unuse).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("¥20", text(row(list, 0), R.id.tv_money));
		assertEquals(R.drawable.cash_unuse, stamp(row(list, 0)));
		assertEquals("¥50", text(row(list, 1), R.id.tv_money));
		assertEquals(R.drawable.cash_use, stamp(row(list, 1)));
	}

	/**
	 * getCreatedFromResId gives the resource id the row's stamp image was loaded from, which is
	 * compared with the R.drawable ids.
	 */
	private static int stamp(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_useorunse)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void thePickerReturnsTheTappedCoupon() {
		// With a coupon and the selected item 7 in the intent, the list screen works as a picker.
		Coupon coupon = new Coupon();
		List<CouponItem> items = new ArrayList<CouponItem>();
		items.add(item(7, "100", 1));
		items.add(item(8, "-1", 1));
		coupon.setCouponList(items);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnCarTicketActivity.class)
				.putExtra("coupon", coupon).putExtra("couponItem", items.get(0));
		LearnCarTicketActivity picker = Robolectric.buildActivity(LearnCarTicketActivity.class, intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lv_ticket);
		// The item whose money is "-1" shows the label "1元学" in place of an amount.
		assertEquals("1元学", text(row(list, 1), R.id.tv_money));
		// Tapping position 1 finishes the picker with RESULT_OK and the tapped item, id 8, in the
		// result.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(8, ((CouponItem) shadowOf(picker).getResultIntent().getSerializableExtra("couponItem")).getId());
	}

	@Test
	public void theCreditedCouponsShowEachInItsSlotAndNoneLeadsToTheCouponList() {
		Coupon coupon = new Coupon();
		List<CouponItem> items = new ArrayList<CouponItem>();
		items.add(item(7, "50", 2));
		items.add(item(8, "100", 1));
		coupon.setCouponList(items);
		// The total of 150 is the two coupons' money added: 50 + 100.
		coupon.setTotalCouponMoney(150);
		Intent intent = new Intent().putExtra("coupon", coupon);
		CashArrivedActivity arrived = Robolectric.buildActivity(CashArrivedActivity.class, intent).setup().get();
		// The coupons of usetype 2 and 1 fill slots 1 and 3; slot 3 shows the licence class label.
		assertTrue(arrived.findViewById(R.id.ll_juan1).isShown());
		assertTrue(arrived.findViewById(R.id.ll_juan3).isShown());
		assertEquals("包过班", text(arrived.findViewById(R.id.ll_juan3), R.id.tv_class3));

		// With a total of zero, the screen shows the already-received message and its go button.
		coupon.setTotalCouponMoney(0);
		CashArrivedActivity none = Robolectric.buildActivity(CashArrivedActivity.class, intent).setup().get();
		// The message is looked up from the content root of the screen.
		assertEquals("您已经领取了学车红包咯", text(none.findViewById(android.R.id.content), R.id.tv_msg));
		none.findViewById(R.id.btn_go).performClick();
		assertEquals(LearnCarTicketActivity.class.getName(),
				shadowOf(none).getNextStartedActivity().getComponent().getClassName());
	}
}
