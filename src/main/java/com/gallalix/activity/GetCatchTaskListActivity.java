/*
 * Shows the coaches who have grabbed the learner's open driving task, and lets the learner close
 * that task. processLogic needs the views found by findViewById; it builds the adapter and
 * requests page 1. Each response replaces the coach list, fills the header from the task on page
 * 1, broadcasts an unread-clear intent and zeroes a stored unread counter. Pull-to-refresh asks
 * for page 1 again after one second. Closing, from the confirmed title button or from a 111
 * result, uses the taskId saved by the last response, so nothing is sent before a response has
 * arrived.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.GetCatchTaskListActivityAdapter;
import com.gallalix.constant.Constant;
import com.gallalix.fragment.HomeFragment;
import com.gallalix.model.StartTime;
import com.gallalix.model.StudyInfo;
import com.gallalix.model.TaskInfo;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.TaskInfoParse2;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DialogUtils;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.LfTextView;
import com.gallalix.view.XListView;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.Trainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 抢单列表
 * 
 */
public class GetCatchTaskListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private XListView lv_catch_car;
	private View headView;
	/**
	 * Reset to 1 on refresh; load-more is disabled, so the shown code never raises it.
	 */
	private int pageIndex = 1;
	/**
	 * Replaced as a whole by each response rather than appended to.
	 */
	private List<Trainer> allTariner = new ArrayList<Trainer>();
	private ImageView back_img;
	private TextView title_tv;

	private TextView tvmaxPush;// 最高可推给教练的个数
	private TextView tvCatch;// 已抢单的教练数
	private TextView tvNotice;// 已通知的教练
	private ImageView iv_publish_task;
	private TextView tvNickName;// 学员昵称
	private ImageView iv_c1;
	private TextView tvDistrict;// 所在区域
	private TextView tvMessage;// 留言
	private TextView tvTitleRight;
	private GetCatchTaskListActivityAdapter adapter;
	private TextView tv_class_hour;
	private TextView tv_subjects_2;
	private TextView tvPulishDate;
	private LinearLayout ll_time_class;
	private LfTextView tv_datetime;
	private List<Integer> timeList = new ArrayList<Integer>();
	/**
	 * Set only for service types 600 and 700 and never set back to false, so once set it stays set
	 * for later header fills.
	 */
	private boolean isTime = false;
	private TaskInfo mTask;

	/**
	 * String form of the task id from the last list response; finishTask sends nothing while this
	 * is null.
	 */
	private String taskId;

	private Engine engine;
	private String datetimeStr; // 时间
	/**
	 * Created once on first use and reused for every unread-clear broadcast.
	 */
	Intent clearCTask;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_get_catchtask_list);
		// The engine supplies the user id, token and city for both requests.
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		back_img.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		tvTitleRight.setVisibility(View.VISIBLE);
		title_tv.setText("抢单中");
		tvTitleRight.setText("关闭任务");
		// The close button stays hidden until a list response makes it visible, so it cannot be
		// tapped before a taskId exists.
		tvTitleRight.setVisibility(View.INVISIBLE);
		lv_catch_car = (XListView) findViewById(R.id.lv_catch_car);
		iv_publish_task = (ImageView) findViewById(R.id.iv_publish_task);
		headView = LayoutInflater.from(this).inflate(
				R.layout.activity_catch_tash_head, null);
		// The header takes position 0 of the list, above the coach rows.
		lv_catch_car.addHeaderView(headView);
		lv_catch_car.setXListViewListener(this, 24);
		tvmaxPush = (TextView) headView.findViewById(R.id.tvmaxPush);
		tvCatch = (TextView) headView.findViewById(R.id.tvCatch);
		tvNotice = (TextView) headView.findViewById(R.id.tvNotice);
		tvNickName = (TextView) headView.findViewById(R.id.tvNickName);
		iv_c1 = (ImageView) headView.findViewById(R.id.iv_c1);
		tvDistrict = (TextView) headView.findViewById(R.id.tvDistrict);
		tvMessage = (TextView) headView.findViewById(R.id.tvMessage);
		tv_class_hour = (TextView) headView.findViewById(R.id.tv_class_hour);
		tv_subjects_2 = (TextView) headView.findViewById(R.id.tv_subjects_2);
		tvPulishDate = (TextView) headView.findViewById(R.id.tvPulishDate);
		ll_time_class = (LinearLayout) headView
				.findViewById(R.id.ll_time_class);
		tv_datetime = (LfTextView) headView.findViewById(R.id.tv_datetime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			DialogUtils utils = new DialogUtils();
			// finishTask runs only when the user confirms; dismissing does nothing.
			utils.showDialog(this, "确认关闭任务", "确认清理存吗？",
					new DialogUtils.DialogCallback() {

						@Override
						public void doSure() {
							finishTask();
						}

						@Override
						public void doDismiss() {

						}
					}, true);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request and result codes must both be 111; the task is then closed and this screen is
		// left.
		if (requestCode == 111 && resultCode == 111) {
			finishTask();
			finish();
		}
	}

	@Override
	protected void processLogic() {
		lv_catch_car.setXListViewListener(this, 0);
		// Only pull-to-refresh is on; with load-more off, onLoadMore is never needed.
		lv_catch_car.setPullLoadEnable(false);
		lv_catch_car.setPullRefreshEnable(true);
		// The adapter starts on the empty list; later responses hand it a new list through update.
		adapter = new GetCatchTaskListActivityAdapter(this, allTariner, 0);
		lv_catch_car.setAdapter(adapter);

		getCatchTaskList(1);
		// Row taps are accepted but do nothing.
		lv_catch_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
	}

	/**
	 * Used only to post the delayed refresh below.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onRefresh() {
		pageIndex = 1;
		// stopRefresh runs right after the request call returns, not from its callback.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getCatchTaskList(pageIndex);
				lv_catch_car.setRefreshTime("刚刚更新");
				lv_catch_car.stopRefresh();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 获取抢单任务列表
	 */
	public void getCatchTaskList(int pageIndex) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "task/getCatchTaskList";
		vo.context = context;
		vo.jsonParser = new TaskInfoParse2();
		vo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(this);
		String token = engine.getToken(this);

		// The credentials are added only when both are present; page and size are always sent.
		if (userId != null && token != null) {
			vo.requestDataMap.put("userId", userId);
			vo.requestDataMap.put("token", token);
		}
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		// Page size is fixed at 25.
		vo.requestDataMap.put("pageSize", "25");
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof TaskInfo) {
					TaskInfo taskInfo = (TaskInfo) paramObject;
					// For example, a task id of 42 is stored as "42".
					taskId = taskInfo.getTaskId() + "";
					tvTitleRight.setVisibility(View.VISIBLE);
					// A missing coach list is treated as an expired task: the user is told and the
					// screen closes.
					if (taskInfo.getTrainerList() == null) {// 无抢单
						CommUtil.showToastMessage(context, "学车任务可能已过期");
						finish();
					} else {// 有抢单教练
						allTariner = taskInfo.getTrainerList();
						// The second argument is the number of learning-time entries, 0 when there
						// is no list; for example three entries pass 3.
						if (taskInfo.getLearnTimeList() == null) {
							adapter.update(allTariner, 0, taskInfo);
						} else {
							adapter.update(allTariner, taskInfo.getLearnTimeList().size(), taskInfo);
						}
						// This pageIndex is the method parameter, not the field, so the header is
						// filled only for the first page.
						if (pageIndex == 1) {
							// 初始化头
							initPublicPersonTask(taskInfo);
						}

						// 发送未读信息清零
						if (clearCTask == null) {
							clearCTask = new Intent(
									Constant.NEW_UNREADTASK_CLEAR);
						}
						// Every successful load broadcasts the clear intent again.
						sendBroadcast(clearCTask);
						// 把旧的消息数清理掉
						int unreadStudentOrderOld_ = PreferenceUtil
								.getPrefInt(GetCatchTaskListActivity.this, "user_info",
										0, "unreadTaskOld", 0);
						// The stored counter is written only when it is not already zero.
						if (unreadStudentOrderOld_ != 0) {
							PreferenceUtil.setPrefInt(context,
									"user_info", 0,
									"unreadTaskOld", 0);
						}
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {

			}

		});
	}

	/**
	 * 初始化公共学车任务头部
	 * 
	 * @param taskInfo
	 */
	private void initPublicPersonTask(TaskInfo taskInfo) {
		if (taskInfo != null) {
			// 培训类型
			int trainType = taskInfo.getTrainType();
			// Type 1 shows the C1 image, type 2 the C2 image; any other type leaves the image as
			// it was.
			if (trainType == 1) {
				iv_c1.setImageResource(R.drawable.iv_c1_ok);
			} else if (trainType == 2) {
				iv_c1.setImageResource(R.drawable.iv_c2_ok);
			}
			StudyInfo info = taskInfo.getStudyInfo();
			if (info != null) {
				tvNickName.setText(info.getNickName());
			}

			tvmaxPush.setText(taskInfo.getTaskMaxPushCatchedCount()
					+ "");
			tvDistrict.setText(taskInfo.getDistrict());
			tvMessage.setText(taskInfo.getStudyMessage());
			tvDistrict.setText(taskInfo.getDistrict());
			tvMessage.setText(taskInfo.getStudyMessage());
			String class_hour = null;
			String subjects_2 = null;
			int serviceType = taskInfo.getServiceType();

			// Each known service code sets two labels; an unknown code leaves both null, and the
			// text views then show empty text.
			switch (serviceType) {
			case 0:// 自学直考
				class_hour = "自学直考包过";
				subjects_2 = "普通班";
				break;

			case 100:
				class_hour = "自学直考包过";
				subjects_2 = "VIP班";
				break;

			case 200:
				class_hour = "全包";
				subjects_2 = "本地普通班";
				break;

			case 300:
				class_hour = "全包";
				subjects_2 = "本地VIP班";
				break;

			case 400:
				class_hour = "全包";
				subjects_2 = "外地普通班";
				break;
			case 500:
				class_hour = "全包";
				subjects_2 = "外地VIP班";
				break;
			case 600:// 小时班
				class_hour = "小时班";
				subjects_2 = "科目二";
				ll_time_class.setVisibility(View.VISIBLE);
				isTime = true;

				break;
			case 700:
				class_hour = "小时班";
				subjects_2 = "科目三";
				ll_time_class.setVisibility(View.VISIBLE);
				isTime = true;
				break;
			}

			tv_class_hour.setText(class_hour);
			tv_subjects_2.setText(subjects_2);
			tv_subjects_2.setBackgroundResource(R.drawable.iv_bg_choice_all_ok);
			tv_subjects_2.setTextColor(Color.parseColor("#F8B551"));
			// Colours are chosen by range: 200 or less gets the blue style, 201 to 500 the orange
			// style, above 500 the green style; for example 300 is orange and 600 is green.
			if (serviceType <= 200) {// 自学直考
				tv_class_hour.setTextColor(Color.parseColor("#3BCAEE"));
				tv_class_hour.setBackgroundResource(R.drawable.iv_bg_choce_ok);
			} else {
				if (200 < serviceType && serviceType <= 500) {// 全包
					tv_class_hour.setTextColor(Color.parseColor("#F8B551"));
					tv_class_hour
							.setBackgroundResource(R.drawable.iv_bg_choice_all_ok);
				} else {// 小时班
					tv_class_hour.setTextColor(Color.parseColor("#56DA96"));
					tv_class_hour
							.setBackgroundResource(R.drawable.iv_bg_choice_hour);
				}
			}
			// The time is in seconds and is multiplied by 1000 for Date; for example 1,000,000 s
			// becomes 1,000,000,000 ms, formatted in the device's time zone.
			long modifyTime = taskInfo.getModifyTime();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tvPulishDate.setText(sdf.format(new Date(modifyTime * 1000)) + "");
			tvCatch.setText(taskInfo.getTrainerCatchedCount() + "");
			tvNotice.setText(taskInfo.getNoticeTrainerCount() + "");
			// The time block is built only for hour classes that carry a time list.
			if (isTime && taskInfo.getLearnTimeList() != null) {
				// 动态添加时间
				List<Integer> timeList = new ArrayList<Integer>();
				List<StartTime> allStartTime = taskInfo.getLearnTimeList();
				for (int i = 0; i < allStartTime.size(); i++) {
					// Each start time is narrowed to int before the range text is built.
					int startTime = (int) allStartTime.get(i).getStartTime();
					timeList.add(startTime);
				}

				String ss = Utils.getTimeRange(timeList);
				// Spaces become two tabs and hyphens become tildes before the text is split on
				// commas.
				ss = ss.replace(" ", "\t\t");
				ss = ss.replace("-", "~");
				StringBuffer sb = new StringBuffer();
				String[] times = ss.split(",");
				for (int i = 0; i < times.length; i++) {
					// Even-indexed pieces end with a line break and odd ones with two tabs; pieces
					// a, b, c become "a\nb\t\tc\n".
					if (i % 2 == 0) {
						times[i] = times[i] + "\n";
					} else {
						times[i] = times[i] + "\t\t";
					}
					sb.append(times[i]);
				}
				tv_datetime.setText(sb.toString());
			}
		}
	}

	/**
	 * 关闭任务
	 */
	public void finishTask() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "task/finishTask";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(this);
		String token = engine.getToken(this);
		// The credentials are sent as they are, with no null check here.
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		// Without a task id no request is made and the screen stays open.
		if (taskId != null) {
			vo.requestDataMap.put("taskId", taskId);
			vo.requestDataMap
					.put("LocateCity", engine.getLocationCity(this) + "");
			getDataFromServer(vo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					// A Common result means success: the user is told, two broadcasts go out and
					// the screen closes.
					if (paramObject instanceof Common) {
						CommUtil.showToastMessage(
								GetCatchTaskListActivity.this, "任务已关闭");
						sendBroadcast(new Intent("task_count_zearo"));
						sendBroadcast(new Intent(HomeFragment.HOME_FRAGMENT));
						finish();
					} else {
						CommUtil.showToastMessage(context,
								paramObject.toString());
					}
				}

				@Override
				public void processView() {
				}
			});
		}
	}
}
