/*
 * Holds one user's id, nickname and avatar URL for a follow or fan list row. Each field is null
 * until its setter is called.
 */
package com.gallalix.model;

/**
 * 关注或粉丝列表里的一个用户（userList）。
 */
public class FollowUserItem {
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
