/*
 * Covers the student's order list, the order detail and the student's steps on an order:
 * cancelling, reporting no training, the first pay, the last pay with a comment, and refusing the
 * asked pay. OrderFixtures makes the orders and returns the maps the server holds, and a.k.a at()
 * also marks an order paid and sets its status. Each test therefore checks a step's outcome by
 * reading the order's status string from the same map. The helper openList waits for a given
 * number of rows, and tap presses a row's button and builds the screen that this starts.
 */
package com.gallalix.order;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.Host.text;
import static com.gallalix.TestServer.waitFor;
import static com.gallalix.order.OrderFixtures.at;
import static com.gallalix.order.OrderFixtures.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.CancleOrderActivity;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.FirstPayActivity;
import com.gallalix.activity.LastPayActivity;
import com.gallalix.activity.MyLearnCarActivity;
import com.gallalix.activity.OrderDetailActivity;
import com.gallalix.activity.RefusePayOrderActivity;
import com.gallalix.model.Order;
import com.gallalix.vo.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Server;

/** O1 and O2: the student's orders, their details and the steps the student takes on them. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Set in setUp for each test, along with me, the logged-in student every order is made for.
	 */
	private Server server;
	private String me;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		me = TestServer.login("13900000001");
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/**
	 * Polls until the list shows exactly count rows; a count that is never reached fails the
	 * assertion.
	 */
	private MyLearnCarActivity openList(int count) throws Exception {
		MyLearnCarActivity list = Robolectric.buildActivity(MyLearnCarActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_my_car);
		assertTrue(waitFor(() -> rows(lv).getCount() == count));
		return list;
	}

	/** Taps a button of the list's i-th row and opens the screen it starts, as started. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tap(MyLearnCarActivity list, int i, int button) throws Exception {
		// Builds whichever activity the intent names. The unchecked cast means the caller's
		// declared type must match that activity, or the assignment throws ClassCastException.
		ListView lv = (ListView) list.findViewById(R.id.lv_my_car);
		row(lv, i).findViewById(button).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	@Test
	public void theListShowsEachOrderWithItsActionsAndARowOpensTheDetail() throws Exception {
		// The licence order stays unpaid. The hourly order with two times is paid and set to
		// status "600".
		Map<String, Object> licence = order(server, me, "10006", "200", null);
		Map<String, Object> hourly = at(order(server, me, "10002", "600", List.of(1900000000L, 1900003600L)), "600");
		MyLearnCarActivity list = openList(2);
		ListView lv = (ListView) list.findViewById(R.id.lv_my_car);
		// Row 0 is the hourly order, made second, and shows the no-training action and its two
		// times. Row 1 is the unpaid licence order with cancel and pay.
		assertEquals("没有学车", text(row(lv, 0), R.id.tvRight));
		assertEquals("2", text(row(lv, 0), R.id.tvTimesNum));
		assertEquals("取消订单", text(row(lv, 1), R.id.tvLeft));
		assertEquals("立即支付", text(row(lv, 1), R.id.tvRight));

		// List position 1 opens the hourly order shown in row 0.
		lv.performItemClick(row(lv, 0), 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(hourly.get("id"), ((Order) open.getSerializableExtra("order")).getId());

		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		TextView no = (TextView) detail.findViewById(R.id.tv_order_no);
		// Waits for the detail to load the order number the server gave the order.
		assertTrue(waitFor(() -> hourly.get("out_trade_no").equals(no.getText().toString())));
		detail.findViewById(R.id.ll_call).performClick();
		// The call button dials the coach's phone number as a tel: URI.
		assertEquals("tel:" + server.state.find("users", "userId", "10002").get("phoneNum"),
				shadowOf(detail).getNextStartedActivity().getData().toString());
		detail.findViewById(R.id.ll_send_msg).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", ((Friend) chat.getSerializableExtra("friend")).getUserId());
		// Opening the list and detail leaves the licence order at status "0".
		assertEquals("0", licence.get("status"));
	}

	@Test
	public void aFullPageOfOrdersLetsTheNextPageLoad() throws Exception {
		// 26 orders give a full first page of 25, and loading more must bring the list to all 26.
		for (int i = 0; i < 26; i++) {
			order(server, me, "10006", "200", null);
		}
		ListView lv = (ListView) openList(25).findViewById(R.id.lv_my_car);
		OrderFixtures.loadMore(lv);
		assertTrue(waitFor(() -> rows(lv).getCount() == 26));
	}

	@Test
	public void cancellingAnUnpaidOrderAndNoTrainingChangeTheStatusAndTheListShowsIt() throws Exception {
		Map<String, Object> unpaid = order(server, me, "10006", "200", null);
		Map<String, Object> hourly = at(order(server, me, "10002", "600", List.of(1900000000L)), "600");
		MyLearnCarActivity list = openList(2);
		ListView lv = (ListView) list.findViewById(R.id.lv_my_car);

		// Row 1's left button cancels the unpaid licence order; ll_2 picks a reason before
		// submitting.
		CancleOrderActivity cancel = tap(list, 1, R.id.tvLeft);
		cancel.findViewById(R.id.ll_2).performClick();
		cancel.findViewById(R.id.btnSubmit).performClick();
		assertTrue(waitFor(() -> cancel.isFinishing()));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// Cancelling moves the order to status "100", and the list row then shows it as cancelled
		// by the student.
		assertEquals("100", unpaid.get("status"));
		assertTrue(waitFor(() -> "学员已取消".equals(text(row(lv, 1), R.id.tvRefundStatue))));

		// Row 0's right button on the hourly order asks for confirmation. Confirming moves the
		// order to "200" and shows the coach-notified toast.
		row(lv, 0).findViewById(R.id.tvRight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
		assertTrue(waitFor(() -> "200".equals(hourly.get("status"))));
		assertTrue(waitFor(() -> "已经通知了教练".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aStepOnAnOrderWhoseStatusChangedMeanwhileIsRefused() throws Exception {
		Map<String, Object> unpaid = order(server, me, "10006", "200", null);
		MyLearnCarActivity list = openList(1);
		CancleOrderActivity cancel = tap(list, 0, R.id.tvLeft);
		// The status changes after the cancel screen has opened, so submitting is refused and the
		// status stays "200".
		OrderFixtures.at(unpaid, "200");
		cancel.findViewById(R.id.btnSubmit).performClick();
		assertTrue(waitFor(() -> "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("200", unpaid.get("status"));
	}

	@Test
	public void theFirstPayAndTheRatedHourlyFeeMoveTheOrdersOn() throws Exception {
		// Both orders are paid and set to "700". The licence order is in row 1 and the hourly
		// order in row 0.
		Map<String, Object> licence = at(order(server, me, "10006", "200", null), "700");
		Map<String, Object> hourly = at(order(server, me, "10002", "700", List.of(1900000000L, 1900003600L)), "700");
		MyLearnCarActivity list = openList(2);

		FirstPayActivity first = tap(list, 1, R.id.tvRight);
		// The first pay shown is the class's firstPayWithoutBonus of 1200, not firstPay; paying
		// moves the order to "800".
		assertEquals("￥1,200.00", ((TextView) first.findViewById(R.id.tvFirstPay)).getText().toString());
		first.findViewById(R.id.btn_sure).performClick();
		assertTrue(waitFor(() -> "800".equals(licence.get("status"))));

		LastPayActivity last = tap(list, 0, R.id.tvRight);
		// The last pay is two hours at 150 each: 2 × 150 = 300.00.
		assertEquals("¥300.00", ((TextView) last.findViewById(R.id.tvLastPay)).getText().toString());
		((RatingBar) last.findViewById(R.id.rBScore)).setRating(5);
		// tv02 adds the tag stored as otherComment. The rating of 5 is stored as the string "5.0".
		last.findViewById(R.id.tv02).performClick();
		((EditText) last.findViewById(R.id.etComment)).setText("准时，讲得清楚");
		last.findViewById(R.id.btn_sure).performClick();
		assertTrue(waitFor(() -> "900".equals(hourly.get("status"))));
		Map<String, Object> comment = server.state.find("comments", "userId", me);
		assertEquals("10002", comment.get("trainerId"));
		assertEquals("5.0", comment.get("starGive"));
		assertEquals("准时，讲得清楚", comment.get("comment"));
		assertEquals("专业能力强", comment.get("otherComment"));
	}

	@Test
	public void aCommentWithoutAScoreIsStopped() throws Exception {
		Map<String, Object> licence = at(order(server, me, "10006", "200", null), "900");
		LastPayActivity last = tap(openList(1), 0, R.id.tvRight);
		((RatingBar) last.findViewById(R.id.rBScore)).setRating(0);
		((EditText) last.findViewById(R.id.etComment)).setText("一般");
		// A rating of zero is stopped with a toast before any request, so the status stays "900".
		last.findViewById(R.id.btn_sure).performClick();
		assertEquals("请打分", ShadowToast.getTextOfLatestToast());
		assertEquals("900", licence.get("status"));
	}

	@Test
	public void refusingTheAskedPayNeedsAReasonAndSendsTheOrderBack() throws Exception {
		Map<String, Object> licence = at(order(server, me, "10006", "200", null), "700");
		FirstPayActivity first = tap(openList(1), 0, R.id.tvRight);
		// The refuse button starts the refuse screen with types 0.
		first.findViewById(R.id.tvrefuse).performClick();
		Intent intent = shadowOf(first).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("types", -1));
		RefusePayOrderActivity refuse = Robolectric.buildActivity(RefusePayOrderActivity.class, intent).setup().get();
		// An empty reason is stopped with a toast; a filled one is sent.
		refuse.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast());
		((EditText) refuse.findViewById(R.id.et_reason)).setText("还没有试学");
		refuse.findViewById(R.id.btnSubmit).performClick();
		// The refusal finishes both the refuse screen and the first-pay screen. It returns the
		// order to "600" and stores the reason.
		assertTrue(waitFor(() -> first.isFinishing() && refuse.isFinishing()));
		assertEquals("600", licence.get("status"));
		assertEquals("还没有试学", licence.get("reason"));
	}
}
