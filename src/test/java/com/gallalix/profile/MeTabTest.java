/*
 * Robolectric tests of the me tab. Each test starts the stub server; most then log in through
 * MeTab.open, which waits until the tab holds the profile of the logged-in user. The tests check
 * that the tab shows the server's profile, that each row starts its screen, and how the tab
 * behaves while logged out or before the profile arrives. One test checks that a picked background
 * is stored on the server and shown again. Host is stopped before the server in tearDown.
 */
package com.gallalix.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.Host;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ChangeThemeActivity;
import com.gallalix.activity.EditUnitIntroductionActivity;
import com.gallalix.activity.LearnCarTicketActivity;
import com.gallalix.activity.LearnCarWardActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.MeActivity;
import com.gallalix.activity.ModifyInfo;
import com.gallalix.activity.MyBBSActivity;
import com.gallalix.activity.MyLearnCarActivity;
import com.gallalix.activity.MyWalletActivity;
import com.gallalix.activity.SetActivity;
import com.gallalix.fragment.MeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Server;

/** P1 and P4: the me tab shows the profile the server holds, each row opens its screen, the theme is changed. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/**
	 * The stub server for the current test; tests change its user rows before opening the tab and
	 * read them back afterwards.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		// Host is stopped first, while the server it talks to is still up.
		Host.stop();
		TestServer.stop();
	}

	/**
	 * Reads the application's queue of started screens, so starts from the tab and from
	 * MainActivity both show up here.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void showsTheProfileAndEachRowOpensItsScreen() throws Exception {
		// The personal note is stored percent-encoded on the server, and the tab is expected to
		// show it decoded.
		server.state.find("users", "userId", "10201").put("individuality", "%E5%8A%A0%E6%B2%B9");
		MainActivity main = MeTab.open("13800002011");
		View tab = MeTab.fragment(main).getView();
		assertEquals("小伟", ((TextView) tab.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals("10201", ((TextView) tab.findViewById(R.id.tvUserId)).getText().toString());
		assertEquals("天河驾校", ((TextView) tab.findViewById(R.id.tvSchoolName)).getText().toString());
		assertEquals("C1一班", ((TextView) tab.findViewById(R.id.tvClassName)).getText().toString());
		assertEquals("加油", ((TextView) tab.findViewById(R.id.tvCareer)).getText().toString());

		// Empties the queue so that each started screen checked below comes from the row just
		// tapped.
		while (next() != null) {
			// the screens the start opened
		}
		// Paired with screens by index: both arrays must keep the same order and length.
		int[] rows = {R.id.rl_learn_car, R.id.rl_wallet, R.id.rl_carticket, R.id.rl_carward, R.id.rl_my_bbs, R.id.rl_set,
				R.id.rl_company, R.id.tvedit_myinfo};
		Class<?>[] screens = {MyLearnCarActivity.class, MyWalletActivity.class, LearnCarTicketActivity.class,
				LearnCarWardActivity.class, MyBBSActivity.class, SetActivity.class, EditUnitIntroductionActivity.class,
				ModifyInfo.class};
		for (int i = 0; i < rows.length; i++) {
			(rows[i] == R.id.tvedit_myinfo ? main.findViewById(rows[i]) : tab.findViewById(rows[i])).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}

		// MeActivity holds the same tab
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// MeActivity loads the profile on its own, so the name is polled.
		assertTrue(Host.waitFor(() -> "小伟".equals(((TextView) me.findViewById(R.id.tvUserName)).getText().toString())));
	}

	@Test
	public void aProfileWithoutAGraduateTimeIsShown() throws Exception {
		// The profile with a null graduate time must still load, with the other fields filled.
		server.state.find("users", "userId", "10202").put("graduateTime", null);
		MainActivity main = MeTab.open("13800002012");
		View tab = MeTab.fragment(main).getView();
		assertEquals("小红", ((TextView) tab.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals("天河驾校", ((TextView) tab.findViewById(R.id.tvSchoolName)).getText().toString());
	}

	@Test
	public void theCompanyRowTappedBeforeTheProfileArrivesLoadsItAndThenOpens() throws Exception {
		MainActivity main = MeTab.open("13800002013");
		View tab = MeTab.fragment(main).getView();
		while (next() != null) {
			// the screens the start opened
		}
		MeFragment.userInfo = null; // the first profile reply has not arrived yet
		// With no profile held, the company row starts nothing and fetches the profile instead.
		tab.findViewById(R.id.rl_company).performClick();
		assertEquals(null, next());
		// The same tap's fetch fills the profile again, after which a second tap opens the screen.
		assertTrue(Host.waitFor(() -> MeFragment.userInfo != null));
		tab.findViewById(R.id.rl_company).performClick();
		assertEquals(EditUnitIntroductionActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void loggedOutTheTabAsksToLogIn() throws Exception {
		// Launches without logging in.
		Activity main = Host.launch();
		// Closes the dialogs shown at start, so the latest dialog after the tap is the one the tab
		// raises.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		// Runs the work posted to the main thread so the login dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("您还没有登录，请先登录", shadowOf(ask).getMessage().toString());
		ask.dismiss();
		while (next() != null) {
			// the screens the start opened
		}
		// While logged out, a row repeats the login dialog and starts no screen.
		MeTab.fragment((MainActivity) main).getView().findViewById(R.id.rl_wallet).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, next());
	}

	@Test
	public void thePickedBackgroundIsKeptAndShown() throws Exception {
		MainActivity main = MeTab.open("13911110003");
		ImageView background = (ImageView) MeTab.fragment(main).getView().findViewById(R.id.iv_theme_bg);
		background.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_theme).performClick();
		// Change theme in the background dialog opens the theme screen.
		ChangeThemeActivity theme = Host.openNext();
		((GridView) theme.findViewById(R.id.gv_theme)).performItemClick(null, 2, 2);
		// The theme screen closes itself once the server has stored the choice.
		assertTrue(Host.waitFor(() -> theme.isFinishing()));
		assertEquals("背景已更换", ShadowToast.getTextOfLatestToast());
		String userId = Engine.getInstance().getUserId(main);
		assertEquals("assets://thumb_mind_bg_03.jpg", server.state.find("users", "userId", userId).get("backGroupImg"));

		// the tab, refreshed, shows the background the server keeps
		int picked = BitmapFactory.decodeStream(main.getAssets().open("thumb_mind_bg_03.jpg")).getPixel(5, 5);
		MeTab.fragment(main).onRefresh();
		// Runs delayed main-thread work for a second, so the refresh can reach the server and load
		// the picture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Host.waitFor(() -> background.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5) == picked));
	}
}
