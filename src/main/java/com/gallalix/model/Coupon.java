/*
 * Serializable coupon response holding an ack string, a total amount as an int and a list of
 * CouponItem entries.
 */
package com.gallalix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券
 */
public class Coupon implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ack;
	/**
	 * The total is stored as given and is never computed from couponList.
	 */
	private int totalCouponMoney;
	/**
	 * Null until setCouponList is called.
	 */
	private List<CouponItem> couponList;
	public String getAck() {
		return ack;
	}
	public void setAck(String ack) {
		this.ack = ack;
	}
	public int getTotalCouponMoney() {
		return totalCouponMoney;
	}
	public void setTotalCouponMoney(int totalCouponMoney) {
		this.totalCouponMoney = totalCouponMoney;
	}
	public List<CouponItem> getCouponList() {
		return couponList;
	}
	public void setCouponList(List<CouponItem> couponList) {
		this.couponList = couponList;
	}
	
	
}
