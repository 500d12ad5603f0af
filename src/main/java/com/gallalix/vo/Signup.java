/*
 * Holds one sign-up's nickname, avatar and modifyTime as Strings with plain accessors; being
 * Serializable with serialVersionUID fixed at 1L, it can be written out whole, and streams stay
 * readable while the fields stay compatible.
 */
package com.gallalix.vo;

import java.io.Serializable;

/**
 * 教练的一条报名记录（signupList）。
 */
public class Signup implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nickName;
	private String headImg;
	private String modifyTime;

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

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
