/*
 * Shows campus activities as a paged list, remembering the last item's modify time as the cursor
 * for the next page.
 */
package com.gallalix.fragment;

import android.widget.BaseAdapter;

import com.gallalix.adapter.ActivitiesAdapter;
import com.gallalix.model.ActivitiesItem;
import com.gallalix.parser.ActivitiesParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;

/**
 * 活动：校园活动列表，一行打开活动详情（ActivitiesAdapter）
 */
public class HomeTabThreeFragment extends HomeTabListFragment<ActivitiesItem> {
	private static final String TAG = HomeTabThreeFragment.class.getSimpleName();
	/**
	 * Instance field, so it starts over when the fragment is recreated; set from each non-empty
	 * page.
	 */
	private String recentTime;

	@Override
	protected BaseAdapter adapter() {
		return new ActivitiesAdapter(this, items);
	}

	@Override
	protected void load(final boolean isFirst) {
		RequestVo vo = request("getSchoolActivityList", new ActivitiesParser());
		// Only later pages send recentTime; a refresh starts from the newest activities.
		if (!isFirst && recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// The parser yields an ArrayList of activities on success; any other object is
				// toasted as text.
				if (paramObject instanceof ArrayList) {
					ArrayList<ActivitiesItem> list = (ArrayList<ActivitiesItem>) paramObject;
					if (list.size() > 0) {
						recentTime = list.get(list.size() - 1).getModifyTime();
					}
					show(list, isFirst);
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
