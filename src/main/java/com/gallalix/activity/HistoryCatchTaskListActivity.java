/*
 * Shows the user's past grab-order records in a pull-to-refresh XListView, loading them page by
 * page from task/getHistoryCatchTaskList. processLogic binds the adapter to the all list and
 * requests page 1. onRefresh and onLoadMore reset or advance pageIndex and repeat the request
 * after a one-second delay. Each response drops trainers without classes, passes the rest to the
 * adapter, appends them to all (cleared on page 1), and stores the last trainer's modifyTime as
 * recentTime for the next page's request.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.GetHistoryCatchTaskListAdapter;
import com.gallalix.model.TaskInfo;
import com.gallalix.parser.TaskInfoParse2;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.Trainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 历史抢单页面
 *
 */
public class HistoryCatchTaskListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private ImageView back_img;// 左上角返回
	private TextView title_tv;// title

	private XListView lv_catch_car;// 抢单列表
	private TextView tvTitleRight;
	/**
	 * modifyTime of the last trainer held in all; it is sent as recentTime with later pages and
	 * cleared whenever page 1 is requested.
	 */
	private String recentTime;// 最近抢单时间
	
	private int pageIndex = 1;// 第几页
	private int pageSize = 25;// 每页多少条

	/**
	 * Backing list shared with the adapter; notifyDataSetChanged after each response makes the
	 * list show its changes.
	 */
	private List<Trainer> all = new ArrayList<Trainer>();
	//adapter
	private GetHistoryCatchTaskListAdapter adapter;

	private TextView tvCatch;
	private TextView tvNickName;
	private TextView tvPulishDate;
	private TextView tvMessage;
	private TextView tvNotice;
	private TextView tv_subjects_2;
	private TextView tv_class_hour;// 课时
	private ImageView iv_c1;
	private TextView tvmaxPush;//多少位教练抢
	private TextView tvDistrict;
	private String taskId;
	private TaskInfo mTask;
	
	private Engine engine;
	private Handler mHandler = new Handler();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_catch_tash_list);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);

		back_img.setVisibility(View.VISIBLE);// 左上角返回
		title_tv.setVisibility(View.VISIBLE);// title
		title_tv.setText("抢单记录");

		lv_catch_car = (XListView) findViewById(R.id.lv_my_car);// 抢单列表
		View emptyView = findViewById(R.id.rl_empty);
		lv_catch_car.setEmptyView(emptyView);
		// Load-more starts disabled and is switched on only after a page comes back full.
		lv_catch_car.setPullLoadEnable(false);
		lv_catch_car.setXListViewListener(this, 23);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		adapter = new GetHistoryCatchTaskListAdapter(this, all, 0);
		lv_catch_car.setAdapter(adapter);

		getHistoryCatchTask(1);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 111 for request 111 closes this screen too.
		if (requestCode == 111 && resultCode == 111) {// 已抢单
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting recentTime and pageIndex makes the refresh fetch page 1, which also clears
		// all.
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getHistoryCatchTask(pageIndex);
				lv_catch_car.setRefreshTime("刚刚更新");
				lv_catch_car.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// pageIndex is advanced before the delayed request is posted, so the runnable reads the
		// new value.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getHistoryCatchTask(pageIndex);
				lv_catch_car.stopLoadMore();
			}
		}, 1000);
	}

	/**
	 * 获取历史抢单记录
	 */
	public void getHistoryCatchTask(int pageIndex) {
		//去历史抢单api
		if (pageIndex == 1) {// 最近抢单时间
			recentTime = null;
		}
		RequestVo vo = new RequestVo();
		vo.requestUrl = "task/getHistoryCatchTaskList";
		vo.context = context;
		vo.jsonParser = new TaskInfoParse2();// 抢单列表解析
		
		vo.requestDataMap = new HashMap<String, String>();
		
		String userId = engine.getUserId(this);
		String token = engine.getToken(this);
		// The two credentials are sent together or not at all.
		if(userId != null && token != null){
			vo.requestDataMap.put("userId", userId);
			vo.requestDataMap.put("token", token);
		}
		if (recentTime != null) {// 最近抢单时间
			vo.requestDataMap.put("recentTime", recentTime);
		}
		
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof TaskInfo) {
					TaskInfo temp = (TaskInfo) paramObject;
					taskId = temp.getTaskId() + "";

					List<Trainer> allTariner = temp.getTrainerList();
					int receivedCount = allTariner != null ? allTariner.size() : 0;
					if(allTariner != null){
						// Every trainer with a null or empty classList is removed from the response.
						for(int i = 0 ; i < allTariner.size() ; i++){
							//有的trainer用户无classList，需判空，若classlist为空移除此trainer
							if(allTariner.get(i).getClassList() == null || allTariner.get(i).getClassList().size() == 0){
								// Removing an item shifts later items down; i-- makes the next
								// pass check the item that moved into slot i. For example, with [A
								// with no classes, B], A is removed, i returns to 0, and B is then
								// checked.
								allTariner.remove(i);
								i--;
							}
						}
						
						// 时间
						if (temp.getLearnTimeList() == null) {
							// The adapter also receives the TaskInfo and the size of its
							// learnTimeList, or 0 when that list is null.
							adapter.update(allTariner, 0,temp);
						} else {
							adapter.update(allTariner, temp.getLearnTimeList().size(),temp);
						}
					}
					// Page 1 replaces earlier rows instead of being appended to them.
					if (pageIndex == 1) {
						all.clear();
					}
					
					if (allTariner != null) {
						// Checked against the count received before the removal above, so a full
						// page keeps load-more on even when trainers were dropped.
						if (receivedCount < pageSize) {
							lv_catch_car.setPullLoadEnable(false);
						} else {
							lv_catch_car.setPullLoadEnable(true);
						}
						all.addAll(allTariner);
					}
					
					if (all.size() >  0) {
						// recentTime comes from all, so it is the modifyTime of the last trainer
						// actually kept.
						recentTime = all.get(all.size() - 1).getModifyTime();
					}
					
					adapter.notifyDataSetChanged();
				} else {
					// Any result other than a TaskInfo is treated as an error and its toString is
					// shown as a toast.
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {

			}
		});
	}
}
