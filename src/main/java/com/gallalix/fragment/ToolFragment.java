/*
 * Fetches a list of donated apps from the server and opens a detail screen for the app the user
 * taps. onAttach keeps the activity and onViewCreated finds the list view. onActivityCreated reads
 * circleId and activityId from the host intent, attaches an adapter over appList and sends one
 * request, whose result is handed to the adapter. Each tap forwards the app id, plus whichever of
 * the two ids is non-empty.
 */
package com.gallalix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.AppDetailActivity;
import com.gallalix.adapter.AppListAdapter;
import com.gallalix.model.App;
import com.gallalix.parser.DonateAppParser;
import com.gallalix.view.NoScrollListView;
import com.gallalix.vo.AppVo;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

public class ToolFragment extends BaseFragment {
	private static final String TAG = ToolFragment.class.getSimpleName();
	Engine engine;
	private Activity mActivity;
	private NoScrollListView lv_applist;
	/**
	 * Neither pageIndex nor pageSize is changed anywhere in this class, so every request asks for
	 * page 1 with up to 200 entries.
	 */
	int pageIndex = 1;
	int pageSize = 200;
	String circleId;
	String activityId;
	private AppListAdapter mAdapter;
	/**
	 * Backing list given to AppListAdapter; results reach the list only through
	 * mAdapter.addMoreData.
	 */
	private ArrayList<App> appList = new ArrayList<App>();


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_app_list, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		lv_applist = (NoScrollListView) view.findViewById(R.id.lv_applist);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// engine and both ids must be set before getDonateAppList runs, because the request reads
		// the user id, the token and the ids from them.
		engine = Engine.getInstance();
		// Both ids come from the intent of the hosting activity (NewDonatedActivity, whose layout
		// holds this fragment). A missing extra leaves the id null.
		circleId=this.getActivity().getIntent().getStringExtra("circleId");
		activityId=this.getActivity().getIntent().getStringExtra("activityId");
		mAdapter = new AppListAdapter(mActivity, appList);
		lv_applist.setAdapter(mAdapter);
		lv_applist.setFocusable(false);
		getDonateAppList();
		 lv_applist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(mActivity, AppDetailActivity.class);
			intent.putExtra("appId", mAdapter.getItem(position).getAppId());
			// This follows the same rule as the request: an id is forwarded only when it is
			// neither null nor empty, so AppDetailActivity gets no extra at all rather than an
			// empty one.
			if(circleId != null&&!"".equals(circleId)){
				intent.putExtra("circleId", circleId);
			}
			if( activityId != null&&!"".equals(activityId)){
				intent.putExtra("activityId", activityId);
			}
		    startActivity(intent);
		}});
	}

	// 捐赠应用列表
	private void getDonateAppList() {
		// Builds a getDonateAppList request parsed by DonateAppParser, shows a progress dialog,
		// and passes the request to the inherited getDataFromServer together with a callback.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getDonateAppList";
		vo.context = mActivity;
		vo.jsonParser = new DonateAppParser();// App应用
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("token",engine.getToken(mActivity));
		if(circleId != null&&!"".equals(circleId)){
			vo.requestDataMap.put("circleId", circleId);
		}
		if( activityId != null&&!"".equals(activityId)){
			vo.requestDataMap.put("activityId", activityId);
		}
		// Fixed filter values, sent as the strings "0" and "2".
		vo.requestDataMap.put("appPlatform", String.valueOf(0));
		vo.requestDataMap.put("appType", String.valueOf(2));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// A String result is treated as no data and nothing is added; any other result is
				// cast to AppVo and its app list is passed to addMoreData.
				if (!(paramObject instanceof String)) {
					AppVo donateApp = (AppVo) paramObject;
					ArrayList<App> applist = donateApp.getAppList();
					mAdapter.addMoreData(applist);
				}
			}
			@Override
			public void processView() {
				// Both callbacks close the dialog; this one also clears the inherited
				// progressDialog field.
				closeProgressDialog();
				progressDialog = null;
			}

		});
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
