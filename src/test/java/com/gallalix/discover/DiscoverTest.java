/*
 * Exercises the discover tab of MainActivity and what it reaches, the financing list with its
 * apply dialog and bookings, the apply notices, the staging plans, and two screens run on their
 * own, each against a fresh TestServer. discoverTab and open are public and the campus tests use
 * them to reach the feeds, so they depend on Host's launch, openNext and open together with the
 * Intent each tap starts. Most checks find a shown TextView by text through the recursive find and
 * then read the rows the app wrote into server.state; booking seeds financingReserves rows
 * directly.
 */
package com.gallalix.discover;

import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.Host;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ChoiceSchoolActivity;
import com.gallalix.activity.DrivingReserveActivity;
import com.gallalix.activity.DynamicDonateActivity;
import com.gallalix.activity.GetActivityDetailActivity;
import com.gallalix.activity.GetFinancingList;
import com.gallalix.activity.LoveFinancingInfoActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.MyStagingActivity;
import com.gallalix.activity.NewsActivity;
import com.gallalix.activity.RecordVideoActivity;
import com.gallalix.fragment.HomeTabThreeFragment;
import com.gallalix.vo.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Server;

/** Discover, financing, the named screens and trial booking (D1 to D3, L8) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	/**
	 * Fresh per test; financingIntents and financingReserves rows are read and seeded through it.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		Host.stop();
		TestServer.stop();
	}

	/**
	 * Picks the fifth tab, 发现, of MainActivity: the launcher's with no phone, else the one that
	 * LoginActivity opens once the phone's user logged in there.
	 */
	public static MainActivity discoverTab(String phone) throws Exception {
		// The login must come first, because the MainActivity returned by openNext is the one
		// opened after logging in.
		if (phone != null) {
			TestServer.login(phone);
		}
		MainActivity main = phone == null ? (MainActivity) Host.launch() : Host.openNext();
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(4).performClick();
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.rl_friend) != null));
		return main;
	}

	/** Taps a row of the discover tab and opens the screen it starts. */
	public static <T extends Activity> T open(MainActivity main, int row) throws Exception {
		main.findViewById(row).performClick();
		// The Intent the tap started is handed to Host.open, which builds the target activity
		// returned to the caller.
		return Host.open(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theFifthTabsRowsOpenTheFeedsAndTheFinancingListOnceLoggedIn() throws Exception {
		MainActivity start = discoverTab(null);
		assertEquals("发现", text(start, R.id.tvTitle));
		start.findViewById(R.id.rl_friend).performClick();
		// Logged out, the friends row starts nothing and shows a dialog instead.
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		MainActivity main = discoverTab("13900000001");
		NewsActivity friends = open(main, R.id.rl_friend);
		assertEquals("朋友圈", text(friends, R.id.title_tv));
		ListView feed = (ListView) friends.findViewById(R.id.lv_list);
		// The friends feed has one row, and its click opens the screen of apps that poster
		// downloaded.
		assertTrue(TestServer.waitFor(() -> Host.rows(feed).getCount() == 1));
		Host.row(feed, 0).performClick();
		DynamicDonateActivity donated = Host.open(shadowOf(friends).getNextStartedActivity());
		assertEquals("下载过的应用", text(donated, R.id.tv_desc));
		assertEquals(1, ((GridView) donated.findViewById(R.id.gv_list)).getAdapter().getCount());

		// Both school rows open NewsActivity and are told apart by fragment_flag: 2 for the own
		// school's feed, 4 for other schools'.
		int[] rows = {R.id.rl_native_school_news, R.id.rl_other_school_news};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(new int[] {2, 4}[i], next.getIntExtra("fragment_flag", -1));
		}
		assertTrue(open(main, R.id.rl_tuition_fee) instanceof GetFinancingList);
	}

	@Test
	public void intentButtonOpensTheApplyDialogWhichChecksAndSendsPreIntent() throws Exception {
		MainActivity main = discoverTab("13900000002");
		String userId = Engine.getInstance().getUserId(main);
		GetFinancingList list = open(main, R.id.rl_tuition_fee);
		// Waits for the list to load, then checks the product texts anywhere in the shown window.
		assertTrue(TestServer.waitFor(() -> find(list, "学车贷 12期") != null));
		assertNotNull(find(list, "学车分期 3期免息"));
		assertNotNull(find(list, "40%"));
		// find returns the first shown match in view-tree order; the saved intent below shows that
		// button belongs to product 702.
		find(list, "我有意向").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etName)).setText("张三");
		((EditText) dialog.findViewById(R.id.etId)).setText("110105194912310021");
		// The first ID number is rejected and the second, differing only in its last character, is
		// accepted, after which the empty school is the next error.
		dialog.findViewById(R.id.btnSure).performClick();
		assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.etId)).setText("11010519491231002X");
		dialog.findViewById(R.id.btnSure).performClick();
		assertEquals("请输入学校", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.etSchool).performClick();
		// The school field starts ChoiceSchoolActivity for a result; receiveResult returns code 10
		// with schoolName, which fills the dialog's school.
		ShadowActivity.IntentForResult choice = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ChoiceSchoolActivity.class.getName(), choice.intent.getComponent().getClassName());
		shadowOf(list).receiveResult(choice.intent, 10, new Intent().putExtra("schoolName", "天河驾校"));
		dialog.findViewById(R.id.btnSure).performClick();
		assertTrue(TestServer.waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast())));
		// Success closes the dialog and stores one financingIntents row with the form's name, ID
		// number and school.
		assertFalse(dialog.isShowing());
		Map<String, Object> intent = server.state.find("financingIntents", "userId", userId);
		assertEquals("702", intent.get("financingId"));
		assertEquals("张三", intent.get("realName"));
		assertEquals("11010519491231002X", intent.get("idCardNum"));
		assertEquals("天河驾校", intent.get("schoolName"));

		// Reopened, the list marks the product as already applied and shows its applicant count.
		GetFinancingList again = open(main, R.id.rl_tuition_fee);
		assertTrue(TestServer.waitFor(() -> find(again, "已有意向") != null));
		assertNotNull(find(again, "9人"));
	}

	/** L8 from the financing list: an applicable row opens the booking for its product. */
	@Test
	public void applicableRowBooksItsProductThroughDrivingReserveActivity() throws Exception {
		MainActivity main = discoverTab("13900000003");
		String userId = Engine.getInstance().getUserId(main);
		GetFinancingList list = open(main, R.id.rl_tuition_fee);
		assertTrue(TestServer.waitFor(() -> find(list, "学车分期 3期免息") != null));
		((View) find(list, "学车分期 3期免息").getParent()).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("701", next.getStringExtra("financingId"));

		DrivingReserveActivity reserve = Robolectric.buildActivity(DrivingReserveActivity.class, next).setup().get();
		// The form loads the applied count and prefills the phone with the logged-in user's
		// number.
		assertTrue(TestServer.waitFor(() -> "已有12人预约".equals(text(reserve, R.id.tv_applied_count))));
		assertEquals("13900000003", text(reserve, R.id.et_phone));
		reserve.findViewById(R.id.btn_reserve).performClick();
		// With the name empty, the reserve button shows a prompt toast.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) reserve.findViewById(R.id.et_name)).setText("王五");
		reserve.findViewById(R.id.btn_reserve).performClick();
		assertTrue(TestServer.waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful booking finishes the screen and stores product, name and phone in
		// financingReserves.
		assertTrue(reserve.isFinishing());
		Map<String, Object> booking = server.state.find("financingReserves", "userId", userId);
		assertEquals("701", booking.get("financingId"));
		assertEquals("王五", booking.get("name"));
		assertEquals("13900000003", booking.get("phoneNum"));
	}

	/** L8 from the home tile: HomeFragment opens DrivingReserveActivity with no extras, for the trial lesson. */
	@Test
	public void homeTileBooksTheTrialLessonOnce() throws Exception {
		String userId = TestServer.login("13900000004");
		// An Intent without extras is the home-tile case; the description confirms the trial
		// product loaded.
		Intent tile = new Intent(RuntimeEnvironment.getApplication(), DrivingReserveActivity.class);
		DrivingReserveActivity reserve = Robolectric.buildActivity(DrivingReserveActivity.class, tile).setup().get();
		assertTrue(TestServer.waitFor(() -> text(reserve, R.id.tv_des).startsWith("到驾校免费试学一小时")));
		((EditText) reserve.findViewById(R.id.et_name)).setText("李四");
		((EditText) reserve.findViewById(R.id.et_phone)).setText("1390000000");
		reserve.findViewById(R.id.btn_reserve).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) reserve.findViewById(R.id.et_phone)).setText("13900000005");
		reserve.findViewById(R.id.btn_reserve).performClick();
		assertTrue(TestServer.waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast())));
		// With no financingId extra the booking is saved against product 703.
		assertEquals("703", server.state.find("financingReserves", "userId", userId).get("financingId"));

		// A second screen for the same user shows the button as already booked and disabled, so
		// the trial is booked only once.
		DrivingReserveActivity again = Robolectric.buildActivity(DrivingReserveActivity.class, tile).setup().get();
		assertTrue(TestServer.waitFor(() -> "已预约".equals(text(again, R.id.btn_reserve))));
		assertFalse(again.findViewById(R.id.btn_reserve).isEnabled());
	}

	/** The apply notices, opened as MainService's notification of the notice account's chat info opens them. */
	@Test
	public void applyNoticesListTheUsersBookings() throws Exception {
		TestServer.login("13900000006");
		Intent tile = new Intent(RuntimeEnvironment.getApplication(), DrivingReserveActivity.class);
		DrivingReserveActivity reserve = Robolectric.buildActivity(DrivingReserveActivity.class, tile).setup().get();
		// Waits for any description, meaning the product has loaded, before booking with the
		// prefilled phone.
		assertTrue(TestServer.waitFor(() -> text(reserve, R.id.tv_des).length() > 0));
		((EditText) reserve.findViewById(R.id.et_name)).setText("赵六");
		reserve.findViewById(R.id.btn_reserve).performClick();
		assertTrue(TestServer.waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast())));

		Friend from = new Friend();
		from.setUserId("10000");
		from.setNickName("系统通知");
		// The friend extra carries the sender, user 10000 with a nickname, as the notification
		// passes it.
		Intent notification = new Intent(RuntimeEnvironment.getApplication(), LoveFinancingInfoActivity.class).putExtra("friend", from);
		LoveFinancingInfoActivity notices = Robolectric.buildActivity(LoveFinancingInfoActivity.class, notification).setup().get();
		assertTrue(TestServer.waitFor(() -> find(notices, "免费试学一小时") != null));
		// The notice names the booker and the phone the form was prefilled with.
		assertNotNull(find(notices, "预约已提交，我们会尽快联系赵六（13900000006）"));
	}

	/** A notice whose sender came without a nickname still opens the list. */
	@Test
	public void applyNoticesOpenForASenderWithoutNickname() throws Exception {
		TestServer.login("13900000006");
		Friend from = new Friend();
		from.setUserId("10000");
		Intent notification = new Intent(RuntimeEnvironment.getApplication(), LoveFinancingInfoActivity.class).putExtra("friend", from);
		LoveFinancingInfoActivity notices = Robolectric.buildActivity(LoveFinancingInfoActivity.class, notification).setup().get();
		// Passes as long as building the screen neither throws nor finishes it.
		assertFalse(notices.isFinishing());
	}

	@Test
	public void myStagingShowsRunningPlansAndEndedOnesUnderTheirTab() throws Exception {
		String userId = TestServer.login("13900000007");
		// Times are in seconds: plan 701 starts now and plan 702 starts 13 × 30 × 24 × 3600 =
		// 33696000 seconds (390 days) earlier, so its 12 periods show as ended.
		long now = System.currentTimeMillis() / 1000;
		booking(userId, "701", now);
		booking(userId, "702", now - 13L * 30 * 24 * 3600);
		MyStagingActivity staging = Robolectric.buildActivity(MyStagingActivity.class).setup().get();
		assertTrue(TestServer.waitFor(() -> find(staging, "共3期，当前第1期") != null));
		// rlOver moves the pager to index 1, the ended tab, where the 12-period plan becomes shown
		// and findable.
		staging.findViewById(R.id.rlOver).performClick();
		assertEquals(1, ((ViewPager) staging.findViewById(R.id.view_pager)).getCurrentItem());
		assertTrue(TestServer.waitFor(() -> find(staging, "共12期，已结束") != null));
	}

	/**
	 * D3: nothing hosts HomeTabThreeFragment, and MainActivity's video entry only starts
	 * RecordVideoActivity; each does what its callers need of it.
	 */
	@Test
	public void namedScreensServeTheirCallers() throws Exception {
		TestServer.login("13900000008");
		// host() gives the fragment an activity of its own so its list can load and be clicked.
		FragmentActivity activities = host(new HomeTabThreeFragment());
		assertTrue(TestServer.waitFor(() -> find(activities, "主题：驾校春游") != null));
		View row = find(activities, "主题：驾校春游");
		// Climbs from the matched TextView to the list's direct child, the row view that handles
		// the click.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent detail = shadowOf(activities).getNextStartedActivity();
		assertEquals(GetActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("901", detail.getStringExtra("activityId"));

		Intent entry = new Intent(RuntimeEnvironment.getApplication(), RecordVideoActivity.class);
		RecordVideoActivity video = Robolectric.buildActivity(RecordVideoActivity.class, entry).setup().get();
		// Setup alone starts the video capture for a result; feeding RESULT_OK back must finish
		// the screen with the same video Uri.
		ShadowActivity.IntentForResult capture = shadowOf(video).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
		Intent recorded = new Intent().setData(Uri.parse("content://media/external/video/media/1"));
		shadowOf(video).receiveResult(capture.intent, Activity.RESULT_OK, recorded);
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		assertEquals(recorded.getData(), shadowOf(video).getResultIntent().getData());
	}

	/** A plain FragmentActivity showing the fragment, as a host would. */
	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Adds the fragment into the content view and runs the transaction at once, so its views
		// exist when the test searches them.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	private void booking(String userId, String financingId, long time) {
		// Only userId, financingId and time are set; time is in seconds, as the caller computes
		// it.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userId", userId);
		row.put("financingId", financingId);
		row.put("time", time);
		server.state.insert("financingReserves", row);
	}

	/** The shown TextView (or Button) whose text holds the given text, or null. */
	static TextView find(Activity activity, String text) {
		// Searches the activity's window from its decor view down.
		return find(activity.getWindow().getDecorView(), text);
	}

	private static TextView find(View view, String text) {
		// Depth-first, a view before its children, and only views shown on screen count, so a
		// match in a hidden pager page is passed over.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// null means no shown TextView in this subtree contains the text; the tests wait for it to
		// turn non-null.
		return null;
	}
}
