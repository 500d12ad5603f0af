/*
 * Wraps one long start time; because it is Serializable, a list of these can go into an Intent
 * extra.
 */
package com.gallalix.model;

import java.io.Serializable;

/**
 * 学车时段的开始时间（learnTimeList）。
 */
public class StartTime implements Serializable {
	private static final long serialVersionUID = 1L;
	private long startTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
