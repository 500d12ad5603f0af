/*
 * Holds a user's id, nick name, head image address and sex code, and PostData embeds it as
 * userInfo. Being Serializable, it can be put into an Intent extra. A missing sex key leaves the
 * int at its default of 0.
 */
package com.gallalix.model;

import java.io.Serializable;

/**
 * 发帖或发任务的学员。sex 1 为男。
 */
public class StudyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String headImg;
	private int sex;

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
