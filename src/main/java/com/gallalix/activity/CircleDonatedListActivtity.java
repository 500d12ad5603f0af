/*
 * Lists the users who donated to one circle by giving the inherited donated-list screen the
 * getCircleDonatedList request, the circleId key, its title, and a circle row adapter.
 */
package com.gallalix.activity;

import android.widget.BaseAdapter;

import com.gallalix.adapter.GetCircleDonatedListAdapter;
import com.gallalix.vo.UserDonate;

import java.util.ArrayList;

/**
 * 为某个圈子（"circleId"）打赏的人
 */
public class CircleDonatedListActivtity extends ActivityDonatedListActivtity {

	public CircleDonatedListActivtity() {
		super("getCircleDonatedList", "circleId", "打赏的人");
	}

	@Override
	protected BaseAdapter adapter(ArrayList<UserDonate> list) {
		return new GetCircleDonatedListAdapter(list, this);
	}
}
