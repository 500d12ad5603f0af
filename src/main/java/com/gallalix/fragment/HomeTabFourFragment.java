package com.gallalix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.CircleListActivity;
import com.gallalix.parser.CircleParser;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 校际动态：各校的圈子，可打开或分享；第一页由 CircleParser 存到本地。分享成功后 ShareUtil 回调
 * ShareCountCircle
 */
public class HomeTabFourFragment extends BaseFragment implements XListView.IXListViewListener {
	private static final String TAG = HomeTabFourFragment.class.getSimpleName();
	/** CircleParser 用它取当前用户 */
	public Engine engine;
	private Activity mActivity;
	private XListView lv_list;
	private CircleListActivity.CircleRowAdapter mAdapter;
	private ArrayList<CircleItem> circleList = new ArrayList<CircleItem>();
	private int pageIndex = 1;
	private int pageSize = 20;
	private String recentTime;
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
		mAdapter = new CircleListActivity.CircleRowAdapter(mActivity, circleList, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleItem item = (CircleItem) v.getTag();
				new ShareUtil(HomeTabFourFragment.this);
				ShareUtil.showShareDialog(mActivity, item.getTopicContent(), item, 0, item.getId(), false);
			}
		});
		lv_list.setPullLoadEnable(false);
		lv_list.setAdapter(mAdapter);
		lv_list.setXListViewListener(this, 26);
		lv_list.setOnItemClickListener(new CircleListActivity.CircleClickListener(mActivity, circleList));
		getSchoolsCircleList();
	}

	private void getSchoolsCircleList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getSchoolsCircleList";
		vo.context = mActivity;
		vo.jsonParser = new CircleParser(pageIndex == 1, this);
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		if (pageIndex != 1) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof ArrayList) {
					ArrayList<CircleItem> list = (ArrayList<CircleItem>) paramObject;
					if (pageIndex == 1) {
						circleList.clear();
					}
					circleList.addAll(list);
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

	/**
	 * 分享成功后由 ShareUtil 调用，platType 为分享平台
	 */
	public void ShareCountCircle(final CircleItem circleItem, String platType) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "shareCircle";
		vo.context = mActivity;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("circleId", circleItem.getId());
		vo.requestDataMap.put("platType", platType);
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						circleItem.setShareCount(circleItem.getShareCount() + 1);
						mAdapter.notifyDataSetChanged();
					}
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
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getSchoolsCircleList();
				lv_list.setRefreshTime("刚刚更新");
				lv_list.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getSchoolsCircleList();
				lv_list.stopLoadMore();
			}
		}, 1000);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
