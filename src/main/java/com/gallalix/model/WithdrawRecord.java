/*
 * Holds one withdrawal record with bank, account, amount, status and time, all as strings straight
 * from the reply; WithdrawRecordParser maps each recordList item into one. Being Serializable, a
 * record can be passed in an Intent extra.
 */
package com.gallalix.model;

import java.io.Serializable;

/**
 * 一条提现记录。
 */
public class WithdrawRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bankName;
	private String bankAccount;
	private String money;
	private String status;
	private String modifyTime;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
