/*
 * Wraps one page of wallet results together with the balance and the server clock of the same
 * reply; the fields mirror the reply's top-level keys, and ack is not kept.
 */
package com.gallalix.model;

import java.util.ArrayList;

/**
 * money/getMyWalletList 的回复（MyWalletParser 映射整个回复）：余额、这一页的记录和服务器时间（秒）。
 * {"ack":"200","remainIncome":"12.50","sysTime":1500000000,"resultList":[{"type","nickName","trainType","content",
 * "modifyTime","moneyBefore","moneyAfter","isRefundToThirdTool"}]}
 */
public class MyWalletItem {
	private String remainIncome;
	private ArrayList<MyWallet> resultList;
	/**
	 * Seconds, like MyWallet.modifyTime, so the two can be subtracted directly to age an entry.
	 */
	private long sysTime;

	public String getRemainIncome() {
		return remainIncome;
	}

	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}

	public ArrayList<MyWallet> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<MyWallet> resultList) {
		this.resultList = resultList;
	}

	public long getSysTime() {
		return sysTime;
	}

	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}
}
