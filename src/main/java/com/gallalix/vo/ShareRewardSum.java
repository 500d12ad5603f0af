/*
 * Summarises referral rewards: the money earned from registrations and from referred users' study,
 * a head count for each, a total and an ack status. Amounts are strings and counts are ints, and
 * nothing here checks that the total equals the sum of the parts.
 */
package com.gallalix.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Adding,
 * removing or retyping a field makes earlier serialized copies fail to load.
 */
public class ShareRewardSum implements Serializable {
	/** 状态 */
	private String ack;
	/** 收徒获得的钱 */
	private String regMoney;
	/** 收徒的人数 */
	private int regUserCount;
	/** 徒弟学车的分成 */
	private String studyEarnMoney;
	/** 学员的人数 */
	private int studyUserCount;
	/** 总的分成 */
	private String totalEarnMoney;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public String getTotalEarnMoney() {
		return totalEarnMoney;
	}

	public void setTotalEarnMoney(String totalEarnMoney) {
		this.totalEarnMoney = totalEarnMoney;
	}

	public String getRegMoney() {
		return regMoney;
	}

	public void setRegMoney(String regMoney) {
		this.regMoney = regMoney;
	}

	public int getRegUserCount() {
		return regUserCount;
	}

	public void setRegUserCount(int regUserCount) {
		this.regUserCount = regUserCount;
	}

	public String getStudyEarnMoney() {
		return studyEarnMoney;
	}

	public void setStudyEarnMoney(String studyEarnMoney) {
		this.studyEarnMoney = studyEarnMoney;
	}

	public int getStudyUserCount() {
		return studyUserCount;
	}

	public void setStudyUserCount(int studyUserCount) {
		this.studyUserCount = studyUserCount;
	}
}
