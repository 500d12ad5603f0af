/*
 * Reuses the parent list adapter's row drawing for campus activities and then adds two taps: the
 * whole row opens the activity's detail screen, and the avatar opens the poster's profile unless
 * the poster is the current user.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.GetActivityDetailActivity;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.model.ActivitiesItem;

import java.util.ArrayList;

/**
 * 校园活动：行同 MySportListAdapter；点击行打开活动详情，点击别人的头像打开其资料页。
 */
public class SchoolSportAdapter extends MySportListAdapter {

	public SchoolSportAdapter(Context context, ArrayList<ActivitiesItem> activitiesArray) {
		super(activitiesArray, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent builds or recycles and fills the row; this method only adds click handling,
		// using the parent's activityList and mContext.
		convertView = super.getView(position, convertView, parent);
		final ActivitiesItem item = activityList.get(position);
		View headImg = convertView.findViewById(R.id.ivHeadimg);
		// The avatar handler is set only for another user's activity; for a null id or the current
		// user's own id it is cleared, so a recycled row does not keep a listener from another
		// position.
		if (item.getUserId() != null && !item.getUserId().equals(Engine.getInstance().getUserId(mContext))) {
			headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserInfoActivity2.class);
					intent.putExtra("targetUserId", item.getUserId());
					mContext.startActivity(intent);
				}
			});
		} else {
			headImg.setOnClickListener(null);
		}
		// Set on every bind so the row always opens the activity at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GetActivityDetailActivity.class);
				intent.putExtra("activityId", item.getActivityId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
