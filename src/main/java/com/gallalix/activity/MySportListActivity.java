/*
 * Lists the activities published by the targetUserId passed in the launching intent, paged with a
 * recentTime cursor taken from the last item of each response. findViewById sets up the list and
 * issues the first request. processLogic then sets the title depending on whether the target is
 * the signed-in user. Pull-to-refresh resets the paging state and load-more advances pageIndex;
 * both call getUserActivityList after one second. Page 1 replaces the shown list and later pages
 * append to it.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.MySportListAdapter;
import com.gallalix.parser.ActivityParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.Activity;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的活法界面
 * 
 */
public class MySportListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * A response shorter than this is taken as the last page and turns load-more off.
	 */
	private int pageSize = 25;
	private int pageIndex = 1;
	private String recentTime = null;
	private ArrayList<Activity> all = new ArrayList<Activity>();
	private XListView xListView;
	private MySportListAdapter adapter;
	private String token;
	private String userId;
	private Engine engine ;
	private String targetUserId ;
	private ImageView back_img ;
	private TextView title_tv ;
	/**
	 * The progress dialog is shown only until the first data or view callback clears this flag.
	 */
	private Boolean firstGointo =true ;
	private Handler mHandler=new Handler();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activities_sport_list);
		// Read from the launching intent; processLogic calls equals on it, so the extra must be
		// present.
		targetUserId = getIntent().getStringExtra("targetUserId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.send_activity));
		engine = Engine.getInstance();
		// Token and userId are read once here and reused for every request.
		token = engine.getToken(MySportListActivity.this);
		userId = engine.getUserId(MySportListActivity.this);

		adapter = new MySportListAdapter(all, MySportListActivity.this);
		xListView = (XListView) findViewById(R.id.lv_activities_list);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this, 3);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long id) {
				// position 0 is the list header
				if (position - 1 < 0 || position - 1 >= all.size()) {
					return;
				}
				Intent intent = new Intent(MySportListActivity.this,
						GetActivityDetailActivity.class);
				String activityId = all.get(position-1).getId();
				intent.putExtra("activityId", activityId);
				startActivity(intent);
			}
		});
		// The first request starts from view setup, before processLogic runs.
		getUserActivityList();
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

		// Both branches use the same colour; only the title string depends on whether the target
		// is the signed-in user.
		if(targetUserId.equals(userId)){
		title_tv.setText(getResources().getString(R.string.send_activity));
		title_tv.setTextColor(getResources().getColor(R.color.me));
		}else {
			title_tv.setText(getResources().getString(R.string.user_send_activity));
			title_tv.setTextColor(getResources().getColor(R.color.me));
		}

	}

	@Override
	protected void setListener() {

	}

	public void onRefresh() {
		// Clearing the cursor and resetting to page 1 makes the next response replace the list.
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			public void run() {
		        getUserActivityList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	
	}

	public void onLoadMore() {
		// The request itself carries no pageIndex; the counter only tells the response handler to
		// append rather than replace.
		pageIndex ++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserActivityList();
				xListView.stopLoadMore();
			}
		}, 1000);
	}



	/**
	 * 局的记录
	 */
	private void getUserActivityList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserActivityList";
		vo.context = context;
		vo.jsonParser = new ActivityParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("pageSize", pageSize+"");
		// Without a cursor the server is asked for the newest items.
		if(recentTime != null){
			vo.requestDataMap.put("recentTime", recentTime);
		}
		if( firstGointo ){
			showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo  =false;
				if (paramObject instanceof ArrayList) {
					ArrayList<Activity> activitys= (ArrayList<Activity>) paramObject;
					int len = activitys.size() ;
					// The cursor advances whenever the response is non-empty, even on a short
					// final page.
					if( len > 0 ){
						recentTime = activitys.get(len-1).getModifyTime() ;
					}
					// Exactly 25 items enables load-more; 24 or fewer disables it.
					if( len < pageSize ){
						xListView.setPullLoadEnable(false);
					}else{
						xListView.setPullLoadEnable(true);
					}
					// On page 1 the response list itself becomes the one shown and then handed to
					// the adapter.
					if( pageIndex == 1 ){
						all.clear();
						all= activitys;
					}else{
						all.addAll(activitys);
					}
					adapter.updata(all);
				}else{
					// Any non-list result is shown as an error toast.
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				// Clears the flag here too, so later loads skip the progress dialog even when no
				// data arrived.
				firstGointo  =false;
			}
			
		});
	}

}
