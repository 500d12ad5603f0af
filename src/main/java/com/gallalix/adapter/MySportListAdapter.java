/*
 * Adapter for activities a user posted. Each row binds the head image, user name, time, title and
 * description. The time string is parsed with Long.valueOf and scaled to milliseconds, so "90"
 * becomes 90000, and a non-numeric value throws. updata swaps the list and redraws, and a null
 * list shows zero rows.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.model.ActivitiesItem;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * 用户发布的活动：每行是发布人头像和名字、时间、主题和简介（行同 ActivitiesAdapter）。点击行由页面处理。
 */
public class MySportListAdapter extends BaseAdapter {
	protected Context mContext;
	/**
	 * The wildcard lets callers pass a list of any ActivitiesItem subtype. getItem returns each
	 * element as the base type. It is protected, so subclasses can read it.
	 */
	protected List<? extends ActivitiesItem> activityList;
	private LayoutInflater mInflater;

	public MySportListAdapter(List<? extends ActivitiesItem> activityList, Context context) {
		this.activityList = activityList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void updata(List<? extends ActivitiesItem> activityList) {
		this.activityList = activityList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return activityList == null ? 0 : activityList.size();
	}

	@Override
	public ActivitiesItem getItem(int position) {
		return activityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activities_item, null);
		}
		ActivitiesItem item = activityList.get(position);
		// No holder is kept, so every view in the row is found by id on each bind.
		ImageLoader.getInstance().displayImage(item.getHeadImg(), (CircularImage) convertView.findViewById(R.id.ivHeadimg));
		((TextView) convertView.findViewById(R.id.tvUserName)).setText(item.getUserName());
		// modifyTime 为秒
		((TextView) convertView.findViewById(R.id.tvTime)).setText(item.getModifyTime() == null ? ""
				: Utils.getFormatDate(new Date(Long.valueOf(item.getModifyTime()) * 1000)));
		((TextView) convertView.findViewById(R.id.tvTopic)).setText("主题：" + item.getActivityTitle());
		((TextView) convertView.findViewById(R.id.tvDescription)).setText("活动简介：" + item.getActivityContent());
		return convertView;
	}
}
