/*
 * Holds a school's name and a follow flag kept as the string "0" or "1", so toggling means setting
 * the other string rather than flipping an int.
 */
package com.gallalix.model;

/**
 * 学校（schoolList）。followed "0" 为未关注，"1" 为已关注。
 */
public class School {
	private String schoolName;
	private String followed;

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getFollowed() {
		return followed;
	}

	public void setFollowed(String followed) {
		this.followed = followed;
	}
}
