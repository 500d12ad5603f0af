/*
 * Reuses the parent's list screen for the people who joined an activity, changing only the
 * endpoint, the title and the row adapter while keeping the same "activityId" extra.
 */
package com.gallalix.activity;

import android.widget.BaseAdapter;

import com.gallalix.adapter.ActivityJoinedListAdapter;
import com.gallalix.vo.UserDonate;

import java.util.ArrayList;

/**
 * 参加某个活动（"activityId"）的人
 */
public class ActivityJoinedListactivtity extends ActivityDonatedListActivtity {

	public ActivityJoinedListactivtity() {
		super("getActivityJoinedList", "activityId", "参加的人");
	}

	@Override
	protected BaseAdapter adapter(ArrayList<UserDonate> list) {
		return new ActivityJoinedListAdapter(list, this);
	}
}
