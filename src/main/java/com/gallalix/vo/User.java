/*
 * Keeps the logged-in user's identity, session token and profile basics as plain fields with
 * accessors; it is Serializable, so every field, token and userPwd included, is written out when
 * the object is.
 */
package com.gallalix.vo;

import java.io.Serializable;

/**
 * 登录用户（common/userLogin 的回复）。tokenExpires 是 token 到期的时刻（epoch 秒），
 * userPwd 是聊天登录用的密码。
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String token;
	/**
	 * Seconds, not milliseconds: compare it with System.currentTimeMillis() / 1000, so a value
	 * 3600 above that result leaves one hour.
	 */
	private int tokenExpires;
	private String userPwd;
	private String nickName;
	private String headImg;
	/**
	 * orientHeadImg is a second avatar String beside headImg; nothing here keeps the two in step.
	 */
	private String orientHeadImg;
	private String backGroupImg;
	/**
	 * An int that reads 0 until setUserType runs.
	 */
	private int userType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getTokenExpires() {
		return tokenExpires;
	}

	public void setTokenExpires(int tokenExpires) {
		this.tokenExpires = tokenExpires;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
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

	public String getOrientHeadImg() {
		return orientHeadImg;
	}

	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}

	public String getBackGroupImg() {
		return backGroupImg;
	}

	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
