/*
 * Data holder for the getUserImgList reply: a list of UserImg, a background image string and a
 * system time string, each set and read through plain accessors.
 */
package com.gallalix.vo;

import java.util.List;

/**
 * getUserImgList 的回复。
 */
public class Userimg_vo {
	private List<UserImg> list;
	private String backGroupImg;
	private String sysTime;

	public List<UserImg> getList() {
		return list;
	}

	public void setList(List<UserImg> list) {
		this.list = list;
	}

	public String getBackGroupImg() {
		return backGroupImg;
	}

	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}

	public String getSysTime() {
		return sysTime;
	}

	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}
}
