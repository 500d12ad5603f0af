/*
 * Holds one entry of a wallet list reply as plain properties, with each getter and setter pair
 * named after its JSON key; MyWalletItem keeps a page of these in resultList.
 */
package com.gallalix.model;

/**
 * 钱包的一条收支记录。modifyTime 为秒级时间戳；trainType 0 为 C2，1 为 C1；isRefundToThirdTool 1 为已退款。
 */
public class MyWallet {
	private String type;
	private String nickName;
	/**
	 * Holds the digit as a string, so a check compares with "0" or "1" rather than with an int.
	 */
	private String trainType;
	private String content;
	/**
	 * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date.
	 */
	private long modifyTime;
	/**
	 * Balances before and after this entry stay as the server's decimal strings, so parse them
	 * before doing arithmetic.
	 */
	private String moneyBefore;
	private String moneyAfter;
	private String isRefundToThirdTool;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTrainType() {
		return trainType;
	}

	public void setTrainType(String trainType) {
		this.trainType = trainType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getMoneyBefore() {
		return moneyBefore;
	}

	public void setMoneyBefore(String moneyBefore) {
		this.moneyBefore = moneyBefore;
	}

	public String getMoneyAfter() {
		return moneyAfter;
	}

	public void setMoneyAfter(String moneyAfter) {
		this.moneyAfter = moneyAfter;
	}

	public String getIsRefundToThirdTool() {
		return isRefundToThirdTool;
	}

	public void setIsRefundToThirdTool(String isRefundToThirdTool) {
		this.isRefundToThirdTool = isRefundToThirdTool;
	}
}
