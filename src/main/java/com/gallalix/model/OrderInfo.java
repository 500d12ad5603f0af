/*
 * Serializable order summary with the same accessors as Order for most fields, plus a totalMoney
 * string, but without firstPayWithoutBonus, couponInfo or couponPay. It shares serialVersionUID 1L
 * with Order, yet Java serialization also matches the class name, so a stored Order cannot be read
 * back as OrderInfo. Setters store references as given, so lists and the trainer object stay
 * shared with the caller.
 */
package com.gallalix.model;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String out_trade_no;
	private TrainerInfo trainerInfo;
	private long dateLine;
	private long payTime;
	/**
	 * totalMoney is text, unlike the Float and float amounts below, so arithmetic needs a parse
	 * first, and a null or malformed value makes that parse throw.
	 */
	private String totalMoney;
	/**
	 * Capitalised name; setSusKeyOk assigns it without this. because the parameter differs only in
	 * case.
	 */
	private String SusKeyOk;
	private String payType;
	private String modifyTime;
	private String status;
	private String refundStatus;
	private String reason;
	private List<StartTime> learnTimeList;
	private String count;
	/**
	 * Boxed amounts: null until set, and unboxing null throws NullPointerException.
	 */
	private Float userPayPrice;
	private Float bonus;
	/**
	 * Primitive amount that reads 0.0 when never set.
	 */
	private float firstPay;
	/**
	 * Two long values, 0 until set; nothing here counts them down or compares them to the current
	 * time.
	 */
	private long unPayCancelSeconds;
	private long autoPaySeconds;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getDateLine() {
		return dateLine;
	}

	public void setDateLine(long dateLine) {
		this.dateLine = dateLine;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getSusKeyOk() {
		return SusKeyOk;
	}

	public void setSusKeyOk(String susKeyOk) {
		SusKeyOk = susKeyOk;
	}

	public long getPayTime() {
		return payTime;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}

	public TrainerInfo getTrainerInfo() {
		return trainerInfo;
	}

	public void setTrainerInfo(TrainerInfo trainerInfo) {
		this.trainerInfo = trainerInfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public Float getBonus() {
		return bonus;
	}

	public void setBonus(Float bonus) {
		this.bonus = bonus;
	}

	public Float getUserPayPrice() {
		return userPayPrice;
	}

	public void setUserPayPrice(Float userPayPrice) {
		this.userPayPrice = userPayPrice;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<StartTime> getLearnTimeList() {
		return learnTimeList;
	}

	public void setLearnTimeList(List<StartTime> learnTimeList) {
		this.learnTimeList = learnTimeList;
	}

	public float getFirstPay() {
		return firstPay;
	}

	public void setFirstPay(float firstPay) {
		this.firstPay = firstPay;
	}

	public long getUnPayCancelSeconds() {
		return unPayCancelSeconds;
	}

	public void setUnPayCancelSeconds(long unPayCancelSeconds) {
		this.unPayCancelSeconds = unPayCancelSeconds;
	}

	public long getAutoPaySeconds() {
		return autoPaySeconds;
	}

	public void setAutoPaySeconds(long autoPaySeconds) {
		this.autoPaySeconds = autoPaySeconds;
	}
}
