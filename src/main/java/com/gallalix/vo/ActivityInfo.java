package com.gallalix.vo;

/**
 * 打赏分享的活动（NewDonatedActivity 的 "ActivityInfo"）。
 */
public class ActivityInfo extends BaseItem {
	private static final long serialVersionUID = 1L;
}
