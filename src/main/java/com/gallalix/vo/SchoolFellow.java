/*
 * Holds a school fellow's userId, nickname and avatar as three Strings with plain getters and
 * setters; it has the same fields as SearchUser but no shared type.
 */
package com.gallalix.vo;

/**
 * 校友（userList）。
 */
public class SchoolFellow {
	private String userId;
	private String nickName;
	private String headImg;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
