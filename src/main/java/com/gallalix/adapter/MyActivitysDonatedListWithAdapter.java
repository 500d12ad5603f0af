/*
 * Adapter over Activity records. Each row shows the title and the modify time formatted by
 * DateUtil.getStandardDate. updata replaces the whole list and redraws, and a null list shows as
 * empty. The joined-activities adapter extends this class unchanged.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.utils.DateUtil;
import com.gallalix.vo.Activity;

import java.util.ArrayList;

/**
 * 我捐赠过的活动：每行是活动主题和最后修改时间。点击行由页面处理。
 */
public class MyActivitysDonatedListWithAdapter extends BaseAdapter {
	private ArrayList<Activity> activityList;
	private LayoutInflater mInflater;

	public MyActivitysDonatedListWithAdapter(ArrayList<Activity> activityList, Context context) {
		this.activityList = activityList;
		mInflater = LayoutInflater.from(context);
	}

	public void updata(ArrayList<Activity> activityList) {
		this.activityList = activityList;
		// Keeps the caller's list reference rather than a copy.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return activityList == null ? 0 : activityList.size();
	}

	@Override
	public Activity getItem(int position) {
		return activityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_activity, null);
		}
		// No holder is kept, so both TextViews are found by id on every bind, including recycled
		// rows.
		TextView tvTopic = (TextView) convertView.findViewById(R.id.tvTopic);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		Activity activity = activityList.get(position);
		tvTopic.setText(activity.getActivityTitle());
		// A null modifyTime gives an empty label instead of passing null to getStandardDate.
		tvTime.setText(activity.getModifyTime() == null ? "" : DateUtil.getStandardDate(activity.getModifyTime()));
		return convertView;
	}
}
