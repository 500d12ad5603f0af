/*
 * Shows the campus activity list from "getSchoolActivityList" with pull-to-refresh and load-more.
 * onCreate sets up engine, registers a receiver for "refresh_activities" and loads the first page.
 * A refresh, that broadcast and the first load all call getData(true), which replaces the list,
 * while load-more calls getData(false), which appends to it. recentTime, the modifyTime of the
 * last loaded item, is the paging cursor shared by these calls, and the handler stops the list
 * animations after a successful load.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.SchoolSportAdapter;
import com.gallalix.model.ActivitiesItem;
import com.gallalix.parser.ActivitiesParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 校园活动列表
 */
public class SchoolSportActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView lv_activities;
	private SchoolSportAdapter adapter;
	private ArrayList<ActivitiesItem> activitiesArray;
	private ImageView back_img;
	private TextView title_tv;
	private TextView tvTitleRight;
	private ActivitiesBroadcastReceiver broadcast;
	private String recentTime = "";
	private int pageSize = 20;
	private Engine engine;
	private boolean mHasLoadedOnce = false;
	
	public static boolean isInit = false;

	/**
	 * what 100 ends a load-more and what 200 ends a refresh. getData posts them after a successful
	 * reply, while its error path stops the animations directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case 100:
				lv_activities.stopLoadMore();
				break;
			case 200:
				lv_activities.stopRefresh();
				lv_activities.setRefreshTime("刚刚更新");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_school_sport);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// engine must be set before the getData call below, which reads the token and user id from
		// it.
		engine = Engine.getInstance();
		broadcast = new ActivitiesBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("refresh_activities");  
        CommUtil.registerAppReceiver(this, broadcast, intentFilter); 
		getData(true);
	}
	
	/**
	 * 获取活动列表，isFirst为true时重新加载第一页
	 * */
	public void getData(final boolean isFirst){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getSchoolActivityList";
		vo.context = context;
		vo.jsonParser = new ActivitiesParser();
		vo.requestDataMap = new HashMap<String, String>();		
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		// Only a load-more with a known cursor sends recentTime; a refresh and the first load
		// request the list without it.
		if(!isFirst && !"".equals(recentTime)){
			vo.requestDataMap.put("recentTime", recentTime);			
		}
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if(paramObject instanceof String){
					CommUtil.showToastMessage(context, paramObject.toString());	
					if(isFirst){
						lv_activities.stopRefresh();
					}else{
						lv_activities.stopLoadMore();
					}
				}else{
					if(isFirst){
						// The list is emptied in place rather than replaced, since activitiesArray
						// is the list given to the adapter.
						activitiesArray.removeAll(activitiesArray);
					}
					@SuppressWarnings("unchecked")
					ArrayList<ActivitiesItem> activityArray = (ArrayList<ActivitiesItem>) paramObject;
					activitiesArray.addAll(activityArray);
					// The cursor moves to the last item's modifyTime; an empty list leaves it
					// unchanged. Example: a 20-item first page takes it from item 20.
					if(activitiesArray.size() > 0){
					recentTime = activitiesArray.get(activitiesArray.size() - 1 ).getModifyTime();						
					}
					adapter.notifyDataSetChanged();
					if(isFirst){
						handler.obtainMessage(200).sendToTarget();
					}else{
						handler.obtainMessage(100).sendToTarget();
					}
					// This is based on this page only: 20 items keep load-more on, 5 items turn it
					// off.
					if(activityArray.size()<pageSize){
						lv_activities.setPullLoadEnable(false);
					}else{
						lv_activities.setPullLoadEnable(true);
					}
					// Every successful load broadcasts "clear_unread_flag".
					sendBroadcast(new Intent("clear_unread_flag"));
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void findViewById() {
		lv_activities = (XListView)findViewById(R.id.lv_school_sport_list);
		// The response handler in getData appends to this list and notifies this adapter.
		activitiesArray = new ArrayList<ActivitiesItem>();				
		adapter = new SchoolSportAdapter(this,activitiesArray);	
		lv_activities.setAdapter(adapter);
		lv_activities.setPullLoadEnable(true);
		lv_activities.setXListViewListener(this,1);
		back_img = (ImageView)findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView)findViewById(R.id.title_tv);
		tvTitleRight = (TextView)findViewById(R.id.tvTitleRight);
		tvTitleRight.setText(getString(R.string.str_publish));
		tvTitleRight.setGravity(Gravity.CENTER);
		tvTitleRight.setTextColor(getResources().getColor(R.color.me));
		tvTitleRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.commit_btn_bg));
		tvTitleRight.setVisibility(View.VISIBLE);
		tvTitleRight.setOnClickListener(this);

		title_tv.setText("校园活动");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			// The publish button on the title bar opens PublicActivitiesActivity.
			Intent intent = new Intent(this,PublicActivitiesActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}			

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public void onRefresh() {
		// Clears the cursor so that the refreshed list rebuilds it.
		recentTime = "";
		getData(true);
	}
	@Override
	public void onLoadMore() {
		getData(false);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver registered in onCreate and clears the static isInit flag.
		unregisterReceiver(broadcast);
		isInit = false;
	}
	private class ActivitiesBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Any "refresh_activities" broadcast reloads the first page and replaces the list.
        	if(intent.getAction().equals("refresh_activities"))
        	{
        		getData(true);  
        	}   		
        }
    }
}
