/*
 * Holds the status part of a reply: a message, an ack value and re-login signals. All four are
 * strings with plain accessors and no checks, so the numeric codes listed for needRelogin are
 * stored as text.
 */
package com.gallalix.vo;

public class Common {
	private String msg;
	private String ack;
	// 1被动登录,2获取当前登录用户信息异常导致清理session异常,3登录并发导致退出
	private String needRelogin; // 需要重新登录
	private String userType; // needRelogin=1时是否需要切换

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public String getNeedRelogin() {
		return needRelogin;
	}

	public void setNeedRelogin(String needRelogin) {
		this.needRelogin = needRelogin;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
