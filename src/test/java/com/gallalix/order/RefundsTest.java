/*
 * Robolectric tests that drive the learner's refund flow against the stub server. Each test starts
 * the server, logs in as the learner, and seeds one paid order through the fixtures. tapRight then
 * opens the order list and follows the row's right button into whichever refund screen it starts.
 * The steps click through the screens and check both the shown text and toasts and the server's
 * state maps. The order map returned by the fixtures is polled again after submitting, so the
 * tests see the status the server writes into it.
 */
package com.gallalix.order;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.Host.text;
import static com.gallalix.TestServer.waitFor;
import static com.gallalix.order.OrderFixtures.at;
import static com.gallalix.order.OrderFixtures.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gallalix.Engine;
import com.gallalix.Pictures;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ApplyRefundServiceActivity;
import com.gallalix.activity.ApplyRefundUnPayedActivity;
import com.gallalix.activity.MyLearnCarActivity;
import com.gallalix.activity.RefundDetailActivity;
import com.gallalix.activity.RefundDetailUnLearnActivity;
import com.gallalix.activity.SingleBigPicActivity;
import com.gallalix.imglist.ImgFileListActivity;
import com.gallalix.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.Server;

/** O3 and O4: asking a refund of what was paid, and following it to the coach's answer. */
@RunWith(RobolectricTestRunner.class)
public class RefundsTest {
	/**
	 * The stub server for the current test; its state holds the users, orders, refunds, wallet
	 * entries and uploaded files that the assertions read.
	 */
	private Server server;
	/**
	 * The user id that login returns for the learner's phone; orders are created for it and its
	 * user and wallet rows are checked.
	 */
	private String me;

	@Before
	public void setUp() throws Exception {
		// The server starts before login because login goes through it.
		server = TestServer.start();
		me = TestServer.login("13900000002");
	}

	@After
	public void tearDown() {
		// Stops the server so the next test starts again from the seeded state.
		TestServer.stop();
	}

	/** Opens the order list and the screen that the row's right button starts. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T tapRight(int count, int i) throws Exception {
		// Builds a fresh order list each call, so after a refund is filed the same row can lead to
		// a different screen, such as the detail screen instead of the apply screen.
		MyLearnCarActivity list = Robolectric.buildActivity(MyLearnCarActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_my_car);
		// The list fills asynchronously from the server, so the row is only tapped once the
		// adapter holds exactly the expected count of orders.
		assertTrue(waitFor(() -> rows(lv).getCount() == count));
		row(lv, i).findViewById(R.id.tvRight).performClick();
		// The click only records the started intent under Robolectric; it is read back here rather
		// than launched.
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The screen class comes from the intent's component and is built with that intent so its
		// extras reach it. The cast is unchecked, so a caller that declares the wrong screen type
		// fails with a ClassCastException where it assigns the result.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	@Test
	public void aPartRefundWithAPictureIsCheckedSentAndShownInTheDetail() throws Exception {
		// A paid order for the learner with coach 10006; the returned map is the server's own
		// order row.
		Map<String, Object> paid = at(order(server, me, "10006", "200", null), "800");
		ApplyRefundServiceActivity apply = tapRight(1, 0);
		// The amount already paid, 3600.00, arrives from the server before the apply screen can
		// check a part amount against it.
		assertTrue(waitFor(() -> "3600.00".equals(text(apply, R.id.tvMoney))));
		apply.findViewById(R.id.rl_apart_refund).performClick();
		// The part refund is chosen but no amount is typed, so submitting stops with the fill-in
		// toast and sends nothing.
		apply.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请填写部分金额", ShadowToast.getTextOfLatestToast());
		// Picks the option that the server later stores as the refund reason 对服务质量不满意.
		apply.findViewById(R.id.ll_2).performClick();
		((EditText) apply.findViewById(R.id.ed_money)).setText("5000");
		apply.findViewById(R.id.btnSubmit).performClick();
		// 5000 is above the 3600.00 paid, so the toast names the ceiling; it is polled rather than
		// read at once.
		assertTrue(waitFor(() -> "退款金额不能超过3600.00元".equals(ShadowToast.getTextOfLatestToast())));

		// a picture from the phone's gallery
		File png = pickFromGallery(apply);
		LinearLayout strip = (LinearLayout) apply.findViewById(R.id.llImage);
		// One thumbnail in the strip for the one picture picked.
		assertEquals(1, strip.getChildCount());
		strip.getChildAt(0).performClick();
		Intent big = shadowOf(apply).getNextStartedActivity();
		assertEquals(SingleBigPicActivity.class.getName(), big.getComponent().getClassName());
		// Tapping the thumbnail opens the big picture screen with the picked file's own path.
		assertEquals(png.getPath(), big.getStringExtra("imagePath"));

		((EditText) apply.findViewById(R.id.ed_money)).setText("500");
		((EditText) apply.findViewById(R.id.et_detailed)).setText("教练经常迟到");
		apply.findViewById(R.id.btnSubmit).performClick();
		// Status 100 is what the server sets on the order once a refund request is filed.
		assertTrue(waitFor(() -> "100".equals(paid.get("refundStatus"))));
		// The refund record is found by the order's id, which ties it to this order.
		Map<String, Object> refund = server.state.find("refunds", "orderId", paid.get("id"));
		assertEquals("部分退款", refund.get("refundType"));
		assertEquals("500.00", refund.get("moneyRefund"));
		assertEquals("对服务质量不满意", refund.get("refundReason"));
		// The request carries the picture as an image id, and the server must hold a file under
		// that id, so the picture was uploaded before it was sent.
		String imgId = (String) ((Map<?, ?>) ((List<?>) refund.get("imgList")).get(0)).get("imgId");
		assertNotNull(server.state.file(imgId));

		// With a refund filed, the same row's right button now opens the detail screen.
		RefundDetailActivity detail = tapRight(1, 0);
		assertTrue(waitFor(() -> "退款金额：500.00元".equals(text(detail, R.id.refundPrice))));
		assertEquals("退款说明：教练经常迟到", text(detail, R.id.refundComment));
		HorizontalListView pictures = (HorizontalListView) detail.findViewById(R.id.buyerRequestList);
		// The picture strip's first child holds one view for the one picture sent.
		assertEquals(1, ((ViewGroup) pictures.getChildAt(0)).getChildCount());
	}

	@Test
	public void anUnstartedOrderIsRefundedWhollyOnceItsCoachAgrees() throws Exception {
		// Same coach and price, with a different second fixture value; for this order the right
		// button opens the unstarted-order apply screen instead of the service one.
		Map<String, Object> paid = at(order(server, me, "10006", "200", null), "200");
		ApplyRefundUnPayedActivity apply = tapRight(1, 0);
		// Picks the option stored as 偶遇经济危机; no part amount is offered, and the whole 3600.00 is
		// asked.
		apply.findViewById(R.id.ll_3).performClick();
		apply.findViewById(R.id.btnSubmit).performClick();
		assertTrue(waitFor(() -> "100".equals(paid.get("refundStatus"))));
		// A dialog follows the successful submit.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Map<String, Object> refund = server.state.find("refunds", "orderId", paid.get("id"));
		assertEquals("3600.00", refund.get("moneyRefund"));
		assertEquals("偶遇经济危机", refund.get("refundReason"));

		RefundDetailUnLearnActivity detail = tapRight(1, 0);
		assertTrue(waitFor(() -> "退款类型：全部退款".equals(text(detail, R.id.refundType))));
		// The learner taps agree on their own refund.
		detail.findViewById(R.id.argeeBtn).performClick();
		// The server answers that only the order's coach may handle the refund, and the status
		// stays as it was.
		assertTrue(waitFor(() -> "只有订单的教练可以处理退款".equals(ShadowToast.getTextOfLatestToast())));

		// The detail intent is kept so the coach can open the same order after the login changes.
		Intent sameOrder = detail.getIntent();
		Engine.getInstance().exitLogin(RuntimeEnvironment.getApplication());
		// Logs in as coach 10006 with the phone number stored for that user in the server state.
		TestServer.login((String) server.state.find("users", "userId", "10006").get("phoneNum"));
		RefundDetailUnLearnActivity coach = Robolectric.buildActivity(RefundDetailUnLearnActivity.class, sameOrder)
				.setup().get();
		coach.findViewById(R.id.argeeBtn).performClick();
		assertTrue(waitFor(() -> "退款成功".equals(ShadowToast.getTextOfLatestToast())));
		// Status 300 marks the refund as done.
		assertEquals("300", paid.get("refundStatus"));
		// The whole refund, 3600.00, is credited to the learner's remaining income.
		assertEquals("3600.00", server.state.find("users", "userId", me).get("remainIncome"));
		Map<String, Object> entry = server.state.find("wallet", "userId", me);
		assertEquals("退款", entry.get("type"));
		// The wallet entry names the coach who refunded, by the coach's nickname.
		assertEquals(server.state.find("users", "userId", "10006").get("nickName"), entry.get("nickName"));
	}

	@Test
	public void aRefusedRefundCanBeTakenToCustomerService() throws Exception {
		// A paid order with coach 10002 whose refund is seeded straight into the server rather
		// than filed through the screens.
		Map<String, Object> paid = at(order(server, me, "10002", "200", null), "800");
		// Status 200 together with the seller's reply below makes the detail show a refused
		// refund.
		paid.put("refundStatus", "200");
		Map<String, Object> refund = new java.util.LinkedHashMap<String, Object>();
		refund.put("orderId", paid.get("id"));
		refund.put("refundType", "部分退款");
		refund.put("moneyPayed", "3500.00");
		refund.put("moneyRefund", "300.00");
		refund.put("refundReason", "个人原因");
		refund.put("buyerComment", "");
		refund.put("modifyTime", "1700000000");
		// The coach's refusal, with its reason, comment and time, as the detail screen reads it.
		refund.put("sellerReplies", new java.util.LinkedHashMap<String, Object>(Map.of(
				"refuseRefundReason", "已经上过课", "sellerComment", "课时已用完", "modifyTime", "1700086400")));
		server.state.insert("refunds", refund);

		RefundDetailActivity detail = tapRight(1, 0);
		assertTrue(waitFor(() -> "拒绝退款原因：已经上过课".equals(text(detail, R.id.sellerResult))));
		// The customer service button is only shown for a refused refund.
		assertTrue(detail.findViewById(R.id.CS_Involved).isShown());
		detail.findViewById(R.id.CS_Involved).performClick();
		assertTrue(waitFor(() -> "客服介入成功".equals(ShadowToast.getTextOfLatestToast())));
		// Status 500 marks the refund as handed to customer service, and the detail closes itself.
		assertEquals("500", paid.get("refundStatus"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aLoneDecimalPointAsThePartAmountIsAskedAgain() throws Exception {
		at(order(server, me, "10006", "200", null), "800");
		ApplyRefundServiceActivity apply = tapRight(1, 0);
		assertTrue(waitFor(() -> "3600.00".equals(text(apply, R.id.tvMoney))));
		apply.findViewById(R.id.rl_apart_refund).performClick();
		((EditText) apply.findViewById(R.id.ed_money)).setText(".");
		apply.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请填写部分金额", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPictureRefundRefusedForItsAmountGoesThroughWhenCorrected() throws Exception {
		Map<String, Object> paid = at(order(server, me, "10006", "200", null), "800");
		ApplyRefundServiceActivity apply = tapRight(1, 0);
		assertTrue(waitFor(() -> "3600.00".equals(text(apply, R.id.tvMoney))));
		apply.findViewById(R.id.rl_apart_refund).performClick();
		apply.findViewById(R.id.ll_2).performClick();
		// The picture is added before the wrong amount, so the test shows that a refused submit
		// keeps it.
		pickFromGallery(apply);

		((EditText) apply.findViewById(R.id.ed_money)).setText("5000");
		apply.findViewById(R.id.btnSubmit).performClick();
		assertTrue(waitFor(() -> "退款金额不能超过3600.00元".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) apply.findViewById(R.id.ed_money)).setText("500");
		apply.findViewById(R.id.btnSubmit).performClick();
		assertTrue(waitFor(() -> "100".equals(paid.get("refundStatus"))));
		Map<String, Object> refund = server.state.find("refunds", "orderId", paid.get("id"));
		assertEquals("500.00", refund.get("moneyRefund"));
		// Exactly one image goes out after the corrected submit, so the refused attempt neither
		// dropped nor repeated it.
		assertEquals(1, ((List<?>) refund.get("imgList")).size());
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRebuiltIsAdded() throws Exception {
		at(order(server, me, "10006", "200", null), "800");
		// The screen is built by hand here instead of through tapRight, because the test needs its
		// controller to recreate it.
		MyLearnCarActivity list = Robolectric.buildActivity(MyLearnCarActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_my_car);
		assertTrue(waitFor(() -> rows(lv).getCount() == 1));
		row(lv, 0).findViewById(R.id.tvRight).performClick();
		ActivityController<ApplyRefundServiceActivity> screen = Robolectric
				.buildActivity(ApplyRefundServiceActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		ApplyRefundServiceActivity first = screen.get();
		first.findViewById(R.id.iv_add_pic).performClick();
		// Add picture opens a popup window; the take photo button is inside its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnTakePhone).performClick();
		Intent camera = shadowOf(first).getNextStartedActivity();
		// The camera is told where to write through EXTRA_OUTPUT, and the test writes a picture
		// there as the camera would.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePng(shot);

		// the system rebuilds the screen while the camera is open
		screen.recreate();
		ApplyRefundServiceActivity apply = screen.get();
		// The camera result goes to the new instance with an empty data intent, so the picture can
		// only be found through the remembered output path.
		shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, new Intent());
		LinearLayout strip = (LinearLayout) apply.findViewById(R.id.llImage);
		assertEquals(1, strip.getChildCount());
		strip.getChildAt(0).performClick();
		// The thumbnail opens the very file the camera wrote.
		assertEquals(shot.getPath(), shadowOf(apply).getNextStartedActivity().getStringExtra("imagePath"));
	}

	/** Writes a small PNG picture to the file. */
	private static void writePng(File file) throws Exception {
		// The stream is closed by try-with-resources even if compressing fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 40 by 30 picture; its pixels are left as the bitmap starts.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Adds one picture from the phone's gallery to the refund screen, as the user does through
	 * 添加图片 and 从相册选择; returns the picture's file.
	 */
	private static File pickFromGallery(ApplyRefundServiceActivity apply) throws Exception {
		// A fixed name in the cache directory, so each call overwrites the previous picture.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scratch.png");
		writePng(png);
		// The test points Pictures at the new file through its static path before registering it
		// as the provider for the media authority that the gallery queries.
		Pictures.path = png.getPath();
		Robolectric.setupContentProvider(Pictures.class, "media");
		apply.findViewById(R.id.iv_add_pic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnSelectPhoto).performClick();
		Intent pick = shadowOf(apply).getNextStartedActivity();
		// The gallery is started with picNo 3.
		assertEquals(3, pick.getIntExtra("picNo", 0));
		ImgFileListActivity gallery = Robolectric.buildActivity(ImgFileListActivity.class, pick).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gv_img);
		// Selects the first grid cell, which is the registered picture.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		gallery.findViewById(R.id.tv_ok).performClick();
		// The gallery's own result code and intent are handed back to the apply screen as the
		// system would deliver them.
		shadowOf(apply).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		return png;
	}
}
