/*
 * Holds one participant's or donor's display fields as Strings with plain getters and setters.
 */
package com.gallalix.vo;

/**
 * 参加或打赏的用户。isGroup "1" 为团体，显示团体名和学校。
 */
public class UserDonate {
	private String userName;
	private String headImg;
	private String phoneNum;
	private String className;
	/**
	 * A String, not a boolean: test it with "1".equals(getIsGroup()), which is false for null and
	 * for any other value, rather than with ==, which compares references.
	 */
	private String isGroup;
	/**
	 * groupName and schoolName are only stored here; nothing in this class clears them when
	 * isGroup is not "1".
	 */
	private String groupName;
	private String schoolName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
