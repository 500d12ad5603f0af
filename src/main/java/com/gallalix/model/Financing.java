/*
 * Serializable summary of one financing offer: an id, a logo URL, a title, applied, intended and
 * minimum counts, applied and intended flags, tips, and a Boolean list marker. All counts and most
 * flags are strings.
 */
package com.gallalix.model;

import java.io.Serializable;

public class Financing implements Serializable {

	/**
	 * Fixed at 1, so serialized copies keep matching until it is changed.
	 */
	private static final long serialVersionUID = 1L;
	private String financingId;
	private String logoUrl;
	private String appliedCount;
	private String title;
	/**
	 * Stored as text rather than a boolean, as is isApplied.
	 */
	private String isIntented;
	private String intentedCount;
	/**
	 * A count kept as text, with no comparison against appliedCount made here.
	 */
	private String minApplyCount;
	private String isApplied;
	/**
	 * A boxed Boolean, so it can be null. Unboxing a null value with an if test throws
	 * NullPointerException.
	 */
	private Boolean isFinancingAppList;
	private String tips;

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public Boolean getIsFinancingAppList() {
		return isFinancingAppList;
	}

	public void setIsFinancingAppList(Boolean isFinancingAppList) {
		this.isFinancingAppList = isFinancingAppList;
	}

	public String getIsApplied() {
		return isApplied;
	}

	public void setIsApplied(String isApplied) {
		this.isApplied = isApplied;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getFinancingId() {
		return financingId;
	}

	public void setFinancingId(String financingId) {
		this.financingId = financingId;
	}

	public String getAppliedCount() {
		return appliedCount;
	}

	public void setAppliedCount(String appliedCount) {
		this.appliedCount = appliedCount;
	}

	public String getIsIntented() {
		return isIntented;
	}

	public void setIsIntented(String isIntented) {
		this.isIntented = isIntented;
	}

	public String getIntentedCount() {
		return intentedCount;
	}

	public void setIntentedCount(String intentedCount) {
		this.intentedCount = intentedCount;
	}

	public String getMinApplyCount() {
		return minApplyCount;
	}

	public void setMinApplyCount(String minApplyCount) {
		this.minApplyCount = minApplyCount;
	}

}
