/*
 * Serializable coupon data kept exactly as received. Money and both timestamps are held as
 * strings, so callers parse them before comparing or doing arithmetic.
 */
package com.gallalix.model;

import java.io.Serializable;

/**
 * 一张优惠券。usetype 1 为包过班，其余为小时班；startTime、finishTime 为秒级时间戳。money 为负数时是“N元学”券。
 */
public class CouponItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String money;
	private int usetype;
	private String startTime;
	private String finishTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getUsetype() {
		return usetype;
	}

	public void setUsetype(int usetype) {
		this.usetype = usetype;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
}
