/*
 * Starts the test Server before each test and, after it, destroys the app's services and the
 * Server. Tests launch the app through Host, wait until the home tab's list shows the expected
 * trainer names, switch tabs and check each tab's fragment and title, and pick cities in
 * ChoiceCityActivity, checking that the pick reaches the title, the stored location and the lists.
 */
package com.gallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.activity.ChoiceCityActivity;
import com.gallalix.fragment.BBSFragment;
import com.gallalix.fragment.ChatListFragment;
import com.gallalix.fragment.DiscoverFragment;
import com.gallalix.fragment.HomeFragment;
import com.gallalix.fragment.MeFragment;
import com.gallalix.model.TrainerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;
import java.util.function.Supplier;

import stubserver.Server;

/**
 * The start (README): starts the stand-in server and the app from its launcher, and prints what
 * each of the five tabs of the first screen shows. Run it with `mvn -B -q test -Dtest=StartTest`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartTest {
	/**
	 * The running Server, whose state the tests query for recorded events.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		// TestServer.start also logs the app out and clears its manager singletons, so each test
		// begins logged out.
		server = TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		// Host is stopped first, so the services and activities it tracks are dropped before the
		// Server goes away.
		Host.stop();
		TestServer.stop();
	}

	/** Waits until the home tab lists these trainers (their names, in order), and asserts it does. */
	private static void assertTrainers(Activity main, String names) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.lv_dudu);
		Supplier<String> shown = () -> {
			StringBuilder out = new StringBuilder();
			// The range runs from the header count up to count minus footers, so only the trainer
			// rows are read, each cast to TrainerInfo.
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				out.append(((TrainerInfo) list.getAdapter().getItem(i)).getNickName()).append(' ');
			}
			// Each name is followed by a space, and trim drops the last one; for example two rows
			// give "李教练 王教练".
			return out.toString().trim();
		};
		// The wait's result is ignored, and the assert that follows gives a failure that shows the
		// names actually listed.
		Host.waitFor(() -> names.equals(shown.get()));
		assertEquals(names, shown.get());
	}

	@Test
	public void theLauncherShowsTheCitysTrainersAndEachTabItsScreen() throws Exception {
		Activity main = Host.launch();
		assertTrainers(main, "李教练 王教练");
		// Expected title for each tab, in the same order as the tab widget's children and the
		// fragment classes below.
		String[] titles = {"学车", "消息", "广州论坛", "我的", "发现"};
		Class<?>[] screens = {HomeFragment.class, ChatListFragment.class, BBSFragment.class, MeFragment.class, DiscoverFragment.class};
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_widget);
		for (int i = 0; i < titles.length; i++) {
			tabs.getChildAt(i).performClick();
			FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
			Class<?> screen = screens[i];
			// The wait lasts until the fragment in center_layout is of the tab's class and
			// visible, since the click alone may not have swapped it yet.
			assertTrue(Host.waitFor(() -> screen.isInstance(fragments.findFragmentById(R.id.center_layout))
					&& fragments.findFragmentById(R.id.center_layout).isVisible()));
			// Prints each tab's visible texts and open dialogs, one per line, under a numbered
			// header.
			System.out.println("===== tab " + (i + 1) + "\n" + Host.screen(main));
			assertEquals(titles[i], ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		}
		// The Server must already hold an appStarted record in appEvents by the time the tabs are
		// done.
		assertNotNull(server.state.find("appEvents", "event", "appStarted"));
		Host.close(main);
		// Closing the main activity must lead to an appFinished record; this wait idles only the
		// main looper.
		assertTrue(TestServer.waitFor(() -> server.state.find("appEvents", "event", "appFinished") != null));
	}

	/** A phone that keeps its IMSI from the app (no READ_PHONE_STATE, as on every phone since Android 10) still opens the home tab. */
	@Test
	public void startsOnAPhoneThatKeepsItsSubscriberIdFromTheApp() throws Exception {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With the permission turned off, the launch must still reach the trainer list.
		shadowOf(phone).setReadPhoneStatePermission(false);
		try {
			assertTrainers(Host.launch(), "李教练 王教练");
		} finally {
			// Restored in finally, so it is turned back on even when the assertion fails.
			shadowOf(phone).setReadPhoneStatePermission(true);
		}
	}

	/** Picks a city in ChoiceCityActivity, opened from the title's city label, which gives it back to the main screen. */
	private static void pick(Activity main, Consumer<ChoiceCityActivity> choose) throws Exception {
		// Clicking the city label makes the main screen start ChoiceCityActivity; the started
		// intent is taken off Robolectric's queue so a later openNext does not see it.
		main.findViewById(R.id.tvCurrentCity).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		ChoiceCityActivity choice = Host.open(request);
		choose.accept(choice);
		// The choice must finish the picker, or returnResult has no result to deliver.
		assertTrue(choice.isFinishing());
		// The main screen is paused, gets onActivityResult with the picker's result, and is
		// resumed.
		Host.returnResult(choice, main, request);
	}

	/** A city picked under one province, while another province is open too, is stored with its own province. */
	@Test
	public void aCityIsStoredWithItsOwnProvince() throws Exception {
		// Built directly rather than through Host, so this activity is not tracked there and its
		// services are not run.
		ChoiceCityActivity choice = Robolectric.buildActivity(ChoiceCityActivity.class).setup().get();
		ExpandableListView provinces = (ExpandableListView) choice.findViewById(R.id.expandableListView);
		provinces.expandGroup(0); // 北京市
		provinces.expandGroup(2); // 广东省
		// Groups 0 and 2 are both open, and the click is on child 0 of group 0, so the stored
		// province must come from that group and not from the other open one.
		provinces.getExpandableListAdapter().getChildView(0, 0, false, null, provinces)
				.findViewById(R.id.tv_city_child).performClick(); // 北京市
		assertEquals("北京市", Engine.getInstance().getLocationCity(choice));
		assertEquals("北京市", Engine.getInstance().getLocationProvince(choice));
	}

	@Test
	public void aCityPickedFromTheListOrTheLocationComesBackToTheTitleAndTheLists() throws Exception {
		Activity main = Host.launch();
		assertTrainers(main, "李教练 王教练");
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_widget);
		// Child 2 is the forum tab, whose list must show the first city's post before a new city
		// is picked.
		tabs.getChildAt(2).performClick();
		assertTrue(Host.waitFor(() -> Host.screen(main).contains("科目二倒车入库技巧")));
		pick(main, choice -> {
			ExpandableListView provinces = (ExpandableListView) choice.findViewById(R.id.expandableListView);
			// The picker offers five province groups.
			assertEquals(5, provinces.getExpandableListAdapter().getGroupCount());
			provinces.expandGroup(2); // 广东省
			// Child 1 of group 2 is the city picked here.
			provinces.getExpandableListAdapter().getChildView(2, 1, false, null, provinces)
					.findViewById(R.id.tv_city_child).performClick(); // 深圳市
		});
		// The forum title follows the picked city, and its list swaps the first city's post for
		// the new city's.
		assertEquals("深圳市论坛", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(Host.waitFor(() -> Host.screen(main).contains("南山考场路线分享")));
		assertFalse(Host.screen(main).contains("科目二倒车入库技巧"));
		// The picked city's province is stored too.
		assertEquals("广东省", Engine.getInstance().getLocationProvince(main));
		tabs.getChildAt(0).performClick();
		assertEquals("深圳市", ((TextView) main.findViewById(R.id.tvCurrentCity)).getText().toString());
		// Back on the home tab, the city label and trainer list both follow the pick.
		assertTrainers(main, "陈教练");

		pick(main, choice -> {
			// The picker shows the location city before it is clicked.
			assertEquals("广州市", ((TextView) choice.findViewById(R.id.locationCity)).getText().toString());
			choice.findViewById(R.id.rl_location).performClick(); // the location stand-in's city
		});
		assertEquals("广州市", ((TextView) main.findViewById(R.id.tvCurrentCity)).getText().toString());
		assertTrainers(main, "李教练 王教练");

		// Opened by hand rather than through pick, because the hot cities load from the Server and
		// must be waited for before one is clicked.
		main.findViewById(R.id.tvCurrentCity).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		ChoiceCityActivity choice = Host.open(request);
		ViewGroup hot = (ViewGroup) choice.findViewById(R.id.hot_city_layout);
		// Three hot-city views are expected once loading is done.
		assertTrue(Host.waitFor(() -> hot.getChildCount() == 3)); // the server's hot cities
		hot.getChildAt(1).performClick(); // 深圳市
		Host.returnResult(choice, main, request);
		assertEquals("深圳市", ((TextView) main.findViewById(R.id.tvCurrentCity)).getText().toString());
		assertTrainers(main, "陈教练");
	}
}
