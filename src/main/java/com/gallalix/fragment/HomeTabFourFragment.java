/*
 * Shows the inter-school circle feed as a paged list, reusing CircleListActivity's row adapter and
 * row click handling. Each row's share button opens the share dialog for that item, and after a
 * share ShareCountCircle has CircleListActivity count it and update the adapter. Pages after the
 * first send recentTime, the modify time of the last item received.
 */
package com.gallalix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.gallalix.Engine;
import com.gallalix.activity.CircleListActivity;
import com.gallalix.parser.CircleParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;

/**
 * 校际动态：各校的圈子，可打开或分享；第一页由 CircleParser 存到本地。分享成功后 ShareUtil 回调
 * ShareCountCircle
 */
public class HomeTabFourFragment extends HomeTabListFragment<CircleItem> {
	private static final String TAG = HomeTabFourFragment.class.getSimpleName();
	/** CircleParser 用它取当前用户 */
	public Engine engine = Engine.getInstance();
	private String recentTime;

	@Override
	protected BaseAdapter adapter() {
		// The clicked share view's tag is read as that row's CircleItem.
		return new CircleListActivity.CircleRowAdapter(context, items, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleItem item = (CircleItem) v.getTag();
				new ShareUtil(HomeTabFourFragment.this);
				ShareUtil.showShareDialog(context, item.getTopicContent(), item, 0, item.getId(), false);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set once the list view exists; the listener reads from the same items list the adapter
		// shows.
		lv_list.setOnItemClickListener(new CircleListActivity.CircleClickListener(context, items));
	}

	@Override
	protected void load(boolean first) {
		// The parser is told whether this is page 1, the page it saves locally, and is given this
		// fragment.
		RequestVo vo = request("getSchoolsCircleList", new CircleParser(pageIndex == 1, this));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		// Page 1 sends no recentTime, so a refresh starts from the newest items.
		if (pageIndex != 1) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof ArrayList) {
					ArrayList<CircleItem> list = (ArrayList<CircleItem>) paramObject;
					if (list.size() > 0) {
						// Remembers the last item's time as the cursor for the next page; an empty
						// page keeps the previous value.
						recentTime = list.get(list.size() - 1).getModifyTime();
					}
					// Decides replace versus append from pageIndex when the reply arrives, not
					// from the first flag.
					show(list, pageIndex == 1);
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
	 * 分享成功后由 ShareUtil 调用，platType 为分享平台
	 */
	public void ShareCountCircle(CircleItem circleItem, String platType) {
		CircleListActivity.countShare(context, circleItem, platType, mAdapter);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
