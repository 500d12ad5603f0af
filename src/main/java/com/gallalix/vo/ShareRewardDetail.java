/*
 * Holds one reward's nickname, money and modifyTime, all as Strings; money is not parsed here, so
 * a caller that adds up amounts has to convert it first.
 */
package com.gallalix.vo;

/**
 * 一条分享奖励（rewardList）。
 */
public class ShareRewardDetail {
	private String nickName;
	private String money;
	private String modifyTime;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
