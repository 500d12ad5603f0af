/*
 * Serializable order record: id and out_trade_no, status and refund status, pay type, reason,
 * times, the trainer, learning time slots, a count string, coupon data and several money amounts.
 * Amounts mix boxed Float fields, which are null until set, with primitive float fields, which
 * read 0 until set. Every accessor stores or returns the value as given, with no checks, so lists
 * and nested objects are shared with the caller.
 */
package com.gallalix.model;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String status;
	private String refundStatus;
	private String payType;
	private String modifyTime;
	private String reason;
	/**
	 * dateLine and payTime are longs that default to 0, while modifyTime above is a String, so the
	 * two kinds of time need separate handling.
	 */
	private long dateLine;
	private String out_trade_no;
	private long payTime;
	/**
	 * Capitalised field name; its setter assigns it without this. because the parameter susKeyOk
	 * differs only in case.
	 */
	private String SusKeyOk;
	private TrainerInfo trainerInfo;
	private List<StartTime> learnTimeList;
	/**
	 * count is a String, so any numeric use needs parsing first.
	 */
	private String count;
	/**
	 * Boxed Float: null means never set, and unboxing it into a float throws NullPointerException.
	 */
	private Float bonus;
	private Float userPayPrice;
	/**
	 * Primitive float: an unset amount reads 0.0, which cannot be told apart from a real zero.
	 */
	private float firstPay;
	private float firstPayWithoutBonus;
	private long unPayCancelSeconds;
	private long autoPaySeconds;
	/**
	 * The coupon fields exist only on Order, not on OrderInfo, so copying values between the two
	 * drops them.
	 */
	private CouponItem couponInfo;
	private Float couponPay;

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

	public CouponItem getCouponInfo() {
		return couponInfo;
	}

	public void setCouponInfo(CouponItem couponInfo) {
		this.couponInfo = couponInfo;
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

	public float getFirstPayWithoutBonus() {
		return firstPayWithoutBonus;
	}

	public void setFirstPayWithoutBonus(float firstPayWithoutBonus) {
		this.firstPayWithoutBonus = firstPayWithoutBonus;
	}

	public Float getCouponPay() {
		return couponPay;
	}

	public void setCouponPay(Float couponPay) {
		this.couponPay = couponPay;
	}

}
