package com.gallalix.vo;

import com.gallalix.model.ActivitiesItem;

/**
 * 活动列表（activityList）的一项：用户发布、参加或打赏的活动。
 */
public class Activity extends ActivitiesItem {

	/**
	 * 活动的 id，即 activityId。
	 */
	public String getId() {
		return getActivityId();
	}
}
