/*
 * Exercises the student's training task from end to end. In the first test the task is published
 * through the form's validation steps and the region picker, taken by a coach and then closed by
 * the student. In the second the student enrols with the coach who took the task, which closes the
 * task, and the history then lists the choice. In the third a task and a catch are written
 * straight into server state and shown. Screens started for a result are driven by hand: the test
 * takes the recorded request, builds the target activity, then passes its result code and intent
 * back with receiveResult. The helper sure submits the form and expects a given validation toast.
 */
package com.gallalix.learn;

import static com.gallalix.Host.row;
import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.AllCityActivity;
import com.gallalix.activity.EnrollOrderActivity;
import com.gallalix.activity.GetCatchTaskListActivity;
import com.gallalix.activity.HistoryCatchTaskListActivity;
import com.gallalix.activity.LearnDriverTaskActivity;
import com.gallalix.activity.MoreActivity;
import com.gallalix.activity.PublishTaskActivity;
import com.gallalix.vo.ClassInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Server;

/** The student task (L9) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	/**
	 * Replaced in setUp before each test; tests read and write server.state directly.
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
	public void taskIsCheckedPostedTakenByTheCityCoachAndClosed() throws Exception {
		// The returned user id is how the posted task and the order are found again in server
		// state.
		String userId = TestServer.login("13900000031");
		PublishTaskActivity hub = Robolectric.buildActivity(PublishTaskActivity.class,
				new Intent().putExtra("selCity", "广州")).setup().get();
		// The hub, opened with the city extra, shows a coach count of 2 once its request returns.
		assertTrue(TestServer.waitFor(() -> "2".equals(text(hub, R.id.tv_trainernum))));
		hub.findViewById(R.id.ll_more).performClick();
		Intent more = shadowOf(hub).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		MoreActivity moreScreen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		moreScreen.findViewById(R.id.back_img).performClick();
		// Tapping back on the more screen must finish it.
		assertTrue(moreScreen.isFinishing());
		hub.findViewById(R.id.iv_publish_task).performClick();
		Intent publish = shadowOf(hub).getNextStartedActivity();
		assertEquals(LearnDriverTaskActivity.class.getName(), publish.getComponent().getClassName());

		LearnDriverTaskActivity task = Robolectric.buildActivity(LearnDriverTaskActivity.class, publish).setup().get();
		// Each sure call submits the incomplete form and expects the toast for the first missing
		// field. The calls therefore follow the form's own order of checks: licence, class,
		// region, date, then time slot. Each one is followed by filling in that field.
		sure(task, "请选择驾照类型");
		task.findViewById(R.id.ll_c1).performClick();
		sure(task, "请选择班级类型");
		task.findViewById(R.id.tv_class_hour).performClick();
		task.findViewById(R.id.tv_subjects_2).performClick();
		sure(task, "请选择地区");
		task.findViewById(R.id.rl_choice_district).performClick();
		// Started for a result, so the recorded request is kept and can later be matched with
		// receiveResult.
		ShadowActivity.IntentForResult region = shadowOf(task).getNextStartedActivityForResult();
		assertEquals(AllCityActivity.class.getName(), region.intent.getComponent().getClassName());
		AllCityActivity cities = Robolectric.buildActivity(AllCityActivity.class, region.intent).setup().get();
		ExpandableListView provinces = cities.findViewById(R.id.elProvince);
		// The group must be expanded before child 0 of group 2 is built straight from the adapter
		// and its city text tapped.
		provinces.expandGroup(2);
		provinces.getExpandableListAdapter().getChildView(2, 0, false, null, provinces)
				.findViewById(R.id.tv_city_child).performClick();
		ListView districts = cities.findViewById(R.id.lvDistrict);
		// Choosing the first district finishes the picker, and its result code and intent stay on
		// its shadow.
		districts.performItemClick(null, 0, 0);
		assertTrue(cities.isFinishing());
		// Robolectric does not return the result by itself, so the picker's code and intent are
		// handed to the task by hand.
		shadowOf(task).receiveResult(region.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		// The three chosen levels show joined by two tabs each.
		assertEquals("广东省\t\t广州市\t\t天河区", text(task, R.id.tvCity));
		sure(task, "请选择日期");
		((ViewGroup) task.findViewById(R.id.ll_date)).getChildAt(1).performClick();
		sure(task, "请选择时间段");

		// These later choices replace the earlier class and time choices. With them the form
		// passes every check and is posted.
		task.findViewById(R.id.tv_class_all).performClick();
		task.findViewById(R.id.tv_all_normal).performClick();
		((EditText) task.findViewById(R.id.etStudyMessage)).setText("周末练车");
		task.findViewById(R.id.btn_sure).performClick();
		assertTrue(TestServer.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(task.isFinishing());
		// posted is the record the server holds. The test reads it again after closing the task,
		// so it relies on the server updating this same map.
		Map<String, Object> posted = server.state.find("tasks", "userId", userId);
		// The stored serviceType and district come from the last class choice and the district
		// picked in the picker.
		assertEquals(200, posted.get("serviceType"));
		assertEquals("天河区", posted.get("district"));

		GetCatchTaskListActivity catches = Robolectric.buildActivity(GetCatchTaskListActivity.class).setup().get();
		// The right title button becomes visible only once the task has loaded, so it serves as
		// the ready signal.
		assertTrue(TestServer.waitFor(() -> catches.findViewById(R.id.tvTitleRight).getVisibility() == View.VISIBLE));
		assertEquals("周末练车", text(catches, R.id.tvMessage));
		// One coach has taken the task and two coaches were told of it.
		assertEquals("1", text(catches, R.id.tvCatch));
		assertEquals("2", text(catches, R.id.tvNotice));
		View row = row(catches.findViewById(R.id.lv_catch_car), 0);
		assertEquals("李教练", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
		assertEquals("已抢单,待选择", ((TextView) row.findViewById(R.id.tvCatch)).getText().toString());

		catches.findViewById(R.id.tvTitleRight).performClick();
		// The close button asks for confirmation; pressing the positive button sends the close
		// request.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestServer.waitFor(() -> "任务已关闭".equals(ShadowToast.getTextOfLatestToast())));
		// The server marks the record finished, and the screen finishes after the close toast.
		assertEquals(true, posted.get("finished"));
		assertTrue(catches.isFinishing());
	}

	@Test
	public void enrollingWithACoachOfTheTaskChoosesHimAndClosesTheTask() throws Exception {
		String userId = TestServer.login("13900000032");
		// Built without the selCity extra; this test does not look at the hub.
		LearnDriverTaskActivity task = Robolectric.buildActivity(LearnDriverTaskActivity.class).setup().get();
		task.findViewById(R.id.ll_c1).performClick();
		task.findViewById(R.id.tv_all_normal).performClick();
		task.findViewById(R.id.rl_choice_district).performClick();
		// Skips building the picker: the next started intent serves as the request, and result
		// code 20 comes with province, city and area extras.
		shadowOf(task).receiveResult(shadowOf(task).getNextStartedActivity(), 20, new Intent()
				.putExtra("province", "广东省").putExtra("city", "广州市").putExtra("area", "越秀区"));
		task.findViewById(R.id.btn_sure).performClick();
		assertTrue(TestServer.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));

		GetCatchTaskListActivity catches = Robolectric.buildActivity(GetCatchTaskListActivity.class).setup().get();
		assertTrue(TestServer.waitFor(() -> catches.findViewById(R.id.tvTitleRight).getVisibility() == View.VISIBLE));
		// The right button of the first catch row starts enrolment for a result.
		row(catches.findViewById(R.id.lv_catch_car), 0).findViewById(R.id.tvRight).performClick();
		ShadowActivity.IntentForResult enrolIntent = shadowOf(catches).getNextStartedActivityForResult();
		assertEquals(EnrollOrderActivity.class.getName(), enrolIntent.intent.getComponent().getClassName());
		// The enrolment gets fromtype 2 and a ClassInfo whose task id is that of the posted task.
		assertEquals(2, enrolIntent.intent.getIntExtra("fromtype", 0));
		Map<String, Object> posted = server.state.find("tasks", "userId", userId);
		assertEquals(posted.get("taskId"), ((ClassInfo) enrolIntent.intent.getSerializableExtra("ClassInfo")).getTaskId());
		EnrollOrderActivity enrol = Robolectric.buildActivity(EnrollOrderActivity.class, enrolIntent.intent).setup().get();
		// Waits until the enrolment shows the class price of ¥3800 before filling in the form.
		assertTrue(TestServer.waitFor(() -> "¥3800".equals(text(enrol, R.id.tv_wanttoprice))));
		((EditText) enrol.findViewById(R.id.et_nickname)).setText("王五");
		((EditText) enrol.findViewById(R.id.et_Telphone)).setText("13900000032");
		((EditText) enrol.findViewById(R.id.et_idnum)).setText("110105194912310021");
		enrol.findViewById(R.id.bt_submit).performClick();
		assertTrue(TestServer.waitFor(() -> enrol.isFinishing()));
		// Enrolment ends with result code 111. The order stores the task id as a string, hence the
		// String.valueOf comparison.
		assertEquals(111, shadowOf(enrol).getResultCode());
		assertEquals(String.valueOf(posted.get("taskId")), server.state.find("orders", "userId", userId).get("taskId"));
		// Passing result 111 back to the catch list is what makes it close the task. The test
		// waits for finished to become true in the record.
		shadowOf(catches).receiveResult(enrolIntent.intent, 111, null);
		// Boolean.TRUE.equals also holds while the key is still absent or null, returning false
		// until the server sets it.
		assertTrue(TestServer.waitFor(() -> Boolean.TRUE.equals(posted.get("finished"))));

		HistoryCatchTaskListActivity history = Robolectric.buildActivity(HistoryCatchTaskListActivity.class).setup().get();
		ListView list = history.findViewById(R.id.lv_my_car);
		// Waits until at least one row beyond headers and footers exists.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
		View chosen = row(list, 0);
		assertEquals("已选择", ((TextView) chosen.findViewById(R.id.tvCatch)).getText().toString());
		// The chosen row's action button is set INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, chosen.findViewById(R.id.tvRight).getVisibility());
	}

	@Test
	public void anHourlyTaskWithoutLearnTimesShowsItsHeaderAndCoach() throws Exception {
		String userId = TestServer.login("13900000033");
		// The task record is written directly with serviceType 600 and no learn times, the case
		// this test covers.
		Map<String, Object> task = new LinkedHashMap<String, Object>();
		task.put("taskId", 990001);
		task.put("userId", userId);
		task.put("serviceType", 600);
		task.put("trainType", 1);
		task.put("city", "广州市");
		task.put("district", "天河区");
		task.put("studyMessage", "练科目二");
		task.put("modifyTime", 1700000000L);
		task.put("finished", false);
		task.put("noticeTrainerCount", 1);
		server.state.insert("tasks", task);
		// The catch links the inserted task to coach 10006 and class 302, and catched 1 marks it
		// as taken.
		Map<String, Object> caught = new LinkedHashMap<String, Object>();
		caught.put("taskId", 990001);
		caught.put("trainerId", "10006");
		caught.put("classId", 302);
		caught.put("catched", 1);
		caught.put("modifyTime", "1700000000");
		server.state.insert("taskCatches", caught);

		GetCatchTaskListActivity catches = Robolectric.buildActivity(GetCatchTaskListActivity.class).setup().get();
		assertTrue(TestServer.waitFor(() -> catches.findViewById(R.id.tvTitleRight).getVisibility() == View.VISIBLE));
		// The header shows the hourly class label even though the task has no learn times.
		assertEquals("小时班", text(catches, R.id.tv_class_hour));
		View row = row(catches.findViewById(R.id.lv_catch_car), 0);
		assertEquals("李教练", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
	}

	/**
	 * Taps submit and checks that the newest toast is the expected validation message.
	 */
	private static void sure(LearnDriverTaskActivity task, String toast) {
		task.findViewById(R.id.btn_sure).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
