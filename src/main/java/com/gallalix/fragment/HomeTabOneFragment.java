package com.gallalix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.DynamicAdapter;
import com.gallalix.model.DynamicItem;
import com.gallalix.model.TodayDynamic;
import com.gallalix.parser.TodayDynamicParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 今日动态：打赏动态列表，按 recentTime（TodayDynamicParser 记下的最后一条的时间）往下翻页
 */
public class HomeTabOneFragment extends BaseFragment implements XListView.IXListViewListener {
	private static final String TAG = HomeTabOneFragment.class.getSimpleName();
	/** 最后一条动态的时间，TodayDynamicParser 设置，下一页从它往后取 */
	public static String recentTime;
	private Activity mActivity;
	private Engine engine;
	private XListView lv_list;
	private DynamicAdapter mAdapter;
	private ArrayList<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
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
		mAdapter = new DynamicAdapter(dynamicList, mActivity);
		lv_list.setPullLoadEnable(false);
		lv_list.setAdapter(mAdapter);
		lv_list.setXListViewListener(this, 24);
		getTodayDynamicList(true);
	}

	private void getTodayDynamicList(final boolean isFirst) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getTodayDynamicList";
		vo.context = mActivity;
		vo.jsonParser = new TodayDynamicParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		if (!isFirst && recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof TodayDynamic) {
					ArrayList<DynamicItem> list = ((TodayDynamic) paramObject).getResultList();
					if (isFirst) {
						dynamicList.clear();
					}
					dynamicList.addAll(list);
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
				getTodayDynamicList(true);
				lv_list.setRefreshTime("刚刚更新");
				lv_list.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getTodayDynamicList(false);
				lv_list.stopLoadMore();
			}
		}, 1000);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
