package com.gallalix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.ActivitiesAdapter;
import com.gallalix.model.ActivitiesItem;
import com.gallalix.parser.ActivitiesParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动：校园活动列表，一行打开活动详情（ActivitiesAdapter）
 */
public class HomeTabThreeFragment extends BaseFragment implements XListView.IXListViewListener {
	private static final String TAG = HomeTabThreeFragment.class.getSimpleName();
	private Activity mActivity;
	private Engine engine;
	private XListView lv_list;
	private ActivitiesAdapter mAdapter;
	private ArrayList<ActivitiesItem> activitiesArray = new ArrayList<ActivitiesItem>();
	private String recentTime;
	private int pageSize = 20;
	private Handler mHandler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_tab_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_list = (XListView) view.findViewById(R.id.lv_list);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		engine = Engine.getInstance();
		mAdapter = new ActivitiesAdapter(this, activitiesArray);
		lv_list.setPullLoadEnable(false);
		lv_list.setAdapter(mAdapter);
		lv_list.setXListViewListener(this, 25);
		getSchoolActivityList(true);
	}

	private void getSchoolActivityList(final boolean isFirst) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getSchoolActivityList";
		vo.context = mActivity;
		vo.jsonParser = new ActivitiesParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		if (!isFirst && recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof ArrayList) {
					ArrayList<ActivitiesItem> list = (ArrayList<ActivitiesItem>) paramObject;
					if (isFirst) {
						activitiesArray.clear();
					}
					activitiesArray.addAll(list);
					if (list.size() > 0) {
						recentTime = list.get(list.size() - 1).getModifyTime();
					}
					lv_list.setPullLoadEnable(list.size() >= pageSize);
					mAdapter.notifyDataSetChanged();
				} else {
					CommUtil.showToastMessage(mActivity, paramObject.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getSchoolActivityList(true);
				lv_list.setRefreshTime("刚刚更新");
				lv_list.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getSchoolActivityList(false);
				lv_list.stopLoadMore();
			}
		}, 1000);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
