/*
 * Drives the wallet screens under Robolectric against a test server that setUp starts before each
 * test and tearDown stops after it. Each test seeds the server's state directly, then checks what
 * the screens list, toast and store. List contents and the submit toasts are awaited with waitFor
 * rather than read at once. Where one screen opens another, the test reads the next started intent
 * and builds the target from it, or hands a result back with receiveResult.
 */
package com.gallalix.wallet;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.Host.text;
import static com.gallalix.TestServer.waitFor;
import static com.gallalix.order.OrderFixtures.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ChoiceBankActivity;
import com.gallalix.activity.GetCrashActivity;
import com.gallalix.activity.GetCrashApplyActivity;
import com.gallalix.activity.MyWalletActivity;
import com.gallalix.activity.UserApplyWithDrawHistoryActivity;
import com.gallalix.activity.WithDrawHistoryItemDetail;
import com.gallalix.activity.WithdrawRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.OrderApi;
import stubserver.Server;

/** W1 to W3: the wallet's entries, a withdrawal with its checks, and the withdrawal history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	private Server server;
	private String me;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// The signed-in user's id. Seeded rows carry it as userId, and the users row found by it
		// holds remainIncome.
		me = TestServer.login("13900000004");
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/**
	 * Builds a new activity on each call, so each form starts with no bank chosen. setup() runs it
	 * to resumed so its views can be found and filled.
	 */
	private GetCrashApplyActivity fill(Intent intent, String name, String card, String money) {
		GetCrashApplyActivity apply = Robolectric.buildActivity(GetCrashApplyActivity.class, intent).setup().get();
		((EditText) apply.findViewById(R.id.etRealName)).setText(name);
		((EditText) apply.findViewById(R.id.etBankAcount)).setText(card);
		((EditText) apply.findViewById(R.id.etMoney)).setText(money);
		return apply;
	}

	@Test
	public void theWalletListsTheCreditedEntriesPageByPage() throws Exception {
		// Twenty rewards of 10 and one refund of 3600 make 21 entries and a balance of 20 × 10 +
		// 3600 = 3800, shown as ¥3,800.00. That is one entry more than the first page of 20.
		for (int i = 1; i <= 20; i++) {
			OrderApi.credit(server.state, me, "奖励", null, null, "邀请好友奖励", new BigDecimal(10));
		}
		OrderApi.credit(server.state, me, "退款", "李教练", "1", "订单XC1", new BigDecimal("3600.00"));
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		ListView list = (ListView) wallet.findViewById(R.id.lv_myWallet);
		assertTrue(waitFor(() -> rows(list).getCount() == 20));
		assertEquals("¥3,800.00", text(wallet.findViewById(android.R.id.content), R.id.tvRemainIncome));
		// The refund was credited last, yet it is row 0 and a reward is row 1, so the list is
		// expected newest first.
		View refund = row(list, 0);
		assertEquals("李教练", text(refund, R.id.tvNickname));
		assertEquals("C1\t订单XC1", text(refund, R.id.tvClass));
		assertEquals("¥3,600.00", text(refund, R.id.tvMoney));
		assertEquals("已退回", text(refund, R.id.tvStatus));
		assertEquals("已奖励", text(row(list, 1), R.id.tvStatus));

		// The second page adds only the 21st entry, the oldest reward of ¥10.00.
		loadMore(list);
		assertTrue(waitFor(() -> rows(list).getCount() == 21));
		assertEquals("¥10.00", text(row(list, 20), R.id.tvMoney));
		// Idling the main looper for a second lets delayed main-thread work run. The count then
		// drops back to 20, so a refresh replaces the loaded pages instead of appending to them.
		wallet.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(waitFor(() -> rows(list).getCount() == 20));
	}

	@Test
	public void aWithdrawalIsCheckedThenTakenFromTheBalance() throws Exception {
		OrderApi.credit(server.state, me, "奖励", null, null, "邀请好友奖励", new BigDecimal(300));
		GetCrashActivity hub = Robolectric.buildActivity(GetCrashActivity.class).setup().get();
		// The server holds 300, yet a hub opened without a money extra refuses, so it judges by
		// its intent extra. With the float extra 300f it starts the apply screen instead.
		hub.findViewById(R.id.btnGetCrash).performClick();
		assertEquals("余额不足，无法提现", ShadowToast.getTextOfLatestToast());
		hub = Robolectric.buildActivity(GetCrashActivity.class, new Intent().putExtra("money", 300f)).setup().get();
		hub.findViewById(R.id.btnGetCrash).performClick();
		assertEquals(GetCrashApplyActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		// as MyWalletActivity opens it, with the balance
		Intent withBalance = new Intent().putExtra("remainIncome", "300.00");
		// The name is checked first, then the card number, where eight digits are refused, and
		// only then the bank.
		fill(withBalance, "", "6225880112341234", "150").findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入收款人姓名", ShadowToast.getTextOfLatestToast());
		fill(withBalance, "张三", "62258801", "150").findViewById(R.id.btnSubmit).performClick();
		assertEquals("银行卡号输入错误", ShadowToast.getTextOfLatestToast());
		GetCrashApplyActivity apply = fill(withBalance, "张三", "6225880112341234", "150");
		apply.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.ll_choice_bank).performClick();
		Intent choose = shadowOf(apply).getNextStartedActivity();
		assertEquals(ChoiceBankActivity.class.getName(), choose.getComponent().getClassName());
		// Delivers what ChoiceBankActivity would hand back: request code 222 with the bank name in
		// selected_bank.
		shadowOf(apply).receiveResult(choose, 222, new Intent().putExtra("selected_bank", "招商银行"));
		((EditText) apply.findViewById(R.id.etMoney)).setText("50");
		apply.findViewById(R.id.btnSubmit).performClick();
		assertEquals("提现金额不能小于100元", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.etMoney)).setText("500");
		apply.findViewById(R.id.btnSubmit).performClick();
		// 500 is over the 300.00 that the remainIncome extra gave the form, and the message
		// repeats that limit.
		assertEquals("本次最多提现300.00元", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.etMoney)).setText("150.567");
		// The field keeps two decimals by cutting, not rounding: 150.567 becomes 150.56, not
		// 150.57.
		assertEquals("150.56", ((EditText) apply.findViewById(R.id.etMoney)).getText().toString());
		apply.findViewById(R.id.btnSubmit).performClick();
		assertTrue(waitFor(() -> "提现已提交".equals(ShadowToast.getTextOfLatestToast())));
		// 300 − 150.56 = 149.44, stored as a string in the user's row.
		assertEquals("149.44", server.state.find("users", "userId", me).get("remainIncome"));
		Intent detail = shadowOf(apply).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(WithDrawHistoryItemDetail.class, detail).setup().get();
		// The detail screen, built from the intent the submit started, shows the bank with the
		// card's last four digits, 1234. Its money uses the full-width ￥ and no thousands
		// separator, unlike the wallet's ¥.
		assertEquals("招商银行\t1234", text(shown.findViewById(android.R.id.content), R.id.tvAccount));
		assertEquals("￥150.56", text(shown.findViewById(android.R.id.content), R.id.tvMoney));

		// opened without a balance (from GetCrashActivity), the server holds the limit
		GetCrashApplyActivity again = fill(new Intent(), "张三", "6225880112341234", "200");
		// No click started ChoiceBankActivity here, so the result is paired with an intent made
		// for it directly.
		shadowOf(again).receiveResult(new Intent(again, ChoiceBankActivity.class), 222,
				new Intent().putExtra("selected_bank", "招商银行"));
		again.findViewById(R.id.btnSubmit).performClick();
		assertTrue(waitFor(() -> "余额不足，本次最多提现149.44元".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("149.44", server.state.find("users", "userId", me).get("remainIncome"));
	}

	@Test
	public void theHistoryListsTheWithdrawalsPageByPage() throws Exception {
		GetCrashActivity hub = Robolectric.buildActivity(GetCrashActivity.class).setup().get();
		hub.findViewById(R.id.btnHistoryGetCrash).performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(UserApplyWithDrawHistoryActivity.class.getName(), open.getComponent().getClassName());
		// UserApplyWithDrawHistoryActivity is held as a WithdrawRecordActivity. No withdrawals are
		// seeded yet, so the no-data view must show.
		WithdrawRecordActivity empty = Robolectric.buildActivity(UserApplyWithDrawHistoryActivity.class, open)
				.setup().get();
		assertTrue(waitFor(() -> empty.findViewById(R.id.ll_no_data).isShown()));

		// Withdrawal i has money i00.00, an account ending in 1000 + i and a modifyTime that grows
		// with i. So number 26, with ￥2600.00 and account 1026, is the newest.
		for (int i = 1; i <= 26; i++) {
			Map<String, Object> w = new LinkedHashMap<String, Object>();
			w.put("userId", me);
			w.put("bankName", "工商银行");
			w.put("bankAccount", "622202000000000" + (1000 + i));
			w.put("money", i + "00.00");
			w.put("status", "审核中");
			w.put("modifyTime", String.valueOf(1700000000 + i));
			server.state.insert("withdrawals", w);
		}
		WithdrawRecordActivity history = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.recordList);
		// Here the first page holds 25 rows, not the wallet's 20, so only the 26th, the oldest at
		// ￥100.00, comes with loadMore.
		assertTrue(waitFor(() -> rows(list).getCount() == 25));
		assertEquals("工商银行\t1026", text(row(list, 0), R.id.tvBank));
		assertEquals("￥2600.00", text(row(list, 0), R.id.tvMoney));
		assertEquals("审核中", text(row(list, 0), R.id.tvStatus));
		loadMore(list);
		assertTrue(waitFor(() -> rows(list).getCount() == 26));
		assertEquals("￥100.00", text(row(list, 25), R.id.tvMoney));
	}
}
