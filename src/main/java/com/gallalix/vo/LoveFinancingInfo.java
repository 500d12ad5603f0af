/*
 * Holds a notice's title, tips text, logo URL and modifyTime as four Strings with plain getters
 * and setters; modifyTime is not parsed or checked here, so any ordering by time is done outside
 * this class.
 */
package com.gallalix.vo;

/**
 * 一条申请通知（noticeList）。
 */
public class LoveFinancingInfo {
	private String title;
	private String tips;
	private String logoUrl;
	private String modifyTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
