/*
 * Shows today's tipping activity feed as a paged list, paging with the static recentTime that the
 * parser fills.
 */
package com.gallalix.fragment;

import android.widget.BaseAdapter;

import com.gallalix.adapter.DynamicAdapter;
import com.gallalix.model.DynamicItem;
import com.gallalix.model.TodayDynamic;
import com.gallalix.parser.TodayDynamicParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.RequestVo;

/**
 * 今日动态：打赏动态列表，按 recentTime（TodayDynamicParser 记下的最后一条的时间）往下翻页
 */
public class HomeTabOneFragment extends HomeTabListFragment<DynamicItem> {
	private static final String TAG = HomeTabOneFragment.class.getSimpleName();
	/** 最后一条动态的时间，TodayDynamicParser 设置，下一页从它往后取 */
	public static String recentTime;

	@Override
	protected BaseAdapter adapter() {
		return new DynamicAdapter(items, context);
	}

	@Override
	protected void load(final boolean isFirst) {
		RequestVo vo = request("getTodayDynamicList", new TodayDynamicParser());
		// Only later pages send recentTime; a refresh omits it, and a null value is not sent.
		if (!isFirst && recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A TodayDynamic result carries the page list; any other object is an error
				// message shown as a toast.
				if (paramObject instanceof TodayDynamic) {
					show(((TodayDynamic) paramObject).getResultList(), isFirst);
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
