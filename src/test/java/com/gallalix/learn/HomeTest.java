/*
 * Checks MainActivity's home tab under Robolectric: the city's trainer list and apply count, the
 * ways the list reloads, and the customer service dialog. A pull reload is triggered by calling
 * HomeFragment.onRefresh directly. A city change is triggered by storing a new city in Engine and
 * then broadcasting HOME_FRAGMENT. Results arrive asynchronously and are awaited with
 * TestServer.waitFor, and each test gets a fresh server between setUp and tearDown.
 */
package com.gallalix.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.GetCatchTaskListActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.PublishTaskActivity;
import com.gallalix.fragment.HomeFragment;
import com.gallalix.model.TrainerInfo;
import com.gallalix.vo.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Server;

/** The home tab (L1) and its customer service (L7) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Lets the first test insert a task row straight into server state.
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
	public void homeListsTheCityTrainersAndReloadsOnPullAndOnACityChange() throws Exception {
		String userId = TestServer.login("13900000052");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = main.findViewById(R.id.lv_dudu);
		// The Guangzhou list holds two trainers, in server order, and the apply count reads 15.
		assertTrue(TestServer.waitFor(() -> names(home).equals(List.of("李教练", "王教练"))));
		assertEquals("15", ((TextView) main.findViewById(R.id.tvApplyCount)).getText().toString());
		// With no open task, the publish tile opens PublishTaskActivity and passes the home's city
		// as selCity.
		main.findViewById(R.id.ll_publish_task).performClick();
		Intent publish = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishTaskActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("广州", publish.getStringExtra("selCity"));

		// a task the user posted on another phone shows after a pull
		Map<String, Object> task = new LinkedHashMap<String, Object>();
		task.put("taskId", 1);
		task.put("userId", userId);
		// finished set to false makes the task count as open for this user.
		task.put("finished", false);
		server.state.insert("tasks", task);
		// what the list calls on a pull
		((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_layout)).onRefresh();
		// Moves the clock ahead one second so that a reload onRefresh posted with a delay runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The tile is clicked inside the wait because where it leads depends on the reloaded data;
		// once the open task is known, it opens GetCatchTaskListActivity.
		assertTrue(TestServer.waitFor(() -> {
			main.findViewById(R.id.ll_publish_task).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			return next != null && GetCatchTaskListActivity.class.getName().equals(next.getComponent().getClassName());
		}));

		// as ChoiceCityActivity does when a city is picked
		Engine.getInstance().setLocationCity(main, "深圳");
		// The broadcast makes the fragment reload for the newly stored city, which shows one
		// trainer and a count of 12.
		main.sendBroadcast(new Intent(HomeFragment.HOME_FRAGMENT));
		assertTrue(TestServer.waitFor(() -> names(home).equals(List.of("陈教练"))));
		assertEquals("12", ((TextView) main.findViewById(R.id.tvApplyCount)).getText().toString());
	}

	@Test
	public void leavingTheHomeWithinASecondOfAPullEndsThePendingReload() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView home = main.findViewById(R.id.lv_dudu);
		assertTrue(TestServer.waitFor(() -> !names(home).isEmpty()));
		((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_layout)).onRefresh();
		// The activity is destroyed right after onRefresh. Idling two seconds then runs any
		// delayed reload, and the test passes only if nothing throws.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void serviceDialogOpensAChatWithTheServiceUserOrDials() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog's second entry needs a login, so without one it only shows a login toast.
		main.tvcustomservice.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_content2).performClick();
		assertTrue(TestServer.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));

		TestServer.login("13900000051");
		main.tvcustomservice.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ll_content2).performClick();
		Intent[] chat = new Intent[1];
		// The chat starts only after the service user is fetched, so the wait polls
		// getNextStartedActivity. The intent is kept in a one-element array because a lambda
		// cannot assign a local variable.
		assertTrue(TestServer.waitFor(() -> (chat[0] = shadowOf(main).getNextStartedActivity()) != null
				&& ChatActivity.class.getName().equals(chat[0].getComponent().getClassName())));
		Friend friend = (Friend) chat[0].getSerializableExtra("friend");
		assertEquals("10005", friend.getUserId());
		assertEquals("在线客服", friend.getNickName());
		// The dialog closes once the chat opens.
		assertTrue(!dialog.isShowing());

		main.tvcustomservice.performClick();
		// The third entry dials the service number directly with ACTION_CALL.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_content3).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}

	/**
	 * Collects the nick names of TrainerInfo items only, skipping every other adapter item; an
	 * empty adapter gives an empty list.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof TrainerInfo) {
				names.add(((TrainerInfo) list.getAdapter().getItem(i)).getNickName());
			}
		}
		return names;
	}
}
