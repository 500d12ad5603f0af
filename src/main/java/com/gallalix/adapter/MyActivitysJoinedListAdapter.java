/*
 * Same rows and behaviour as the donated-activities adapter, under its own type. The constructor
 * only forwards its arguments.
 */
package com.gallalix.adapter;

import android.content.Context;

import com.gallalix.vo.Activity;

import java.util.ArrayList;

/**
 * 我参与的活动：行与我捐赠过的活动相同，主题和最后修改时间。
 */
public class MyActivitysJoinedListAdapter extends MyActivitysDonatedListWithAdapter {

	public MyActivitysJoinedListAdapter(ArrayList<Activity> activityList, Context context) {
		super(activityList, context);
	}
}
