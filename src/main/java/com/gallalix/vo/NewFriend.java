/*
 * Holds one friend request as plain fields with getters and setters; id and userId are kept as
 * separate Strings, and nothing here ties one to the other.
 */
package com.gallalix.vo;

/**
 * 一条好友请求（requestList）。content 为打招呼的话；status 为处理后的状态，由新朋友页按应答设定。
 */
public class NewFriend {
	private String id;
	private String userId;
	private String nickName;
	private String headImg;
	private String content;
	/**
	 * An int that is 0 until setStatus runs, so a request filled without a status reads as status
	 * 0.
	 */
	private int status;
	private String modifyTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
