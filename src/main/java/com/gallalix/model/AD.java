/*
 * Serializable holder of two strings, a link target and a banner image URL, filled by setters or
 * by the two-argument constructor.
 */
package com.gallalix.model;

import java.io.Serializable;

/**
 *	广告
 */
public class AD implements Serializable {

	private static final long serialVersionUID = 1L;
	private String goUrl; //跳转链接
	private String adUrl; //banner广告位URL地址
	public String getGoUrl() {
		return goUrl;
	}
	public void setGoUrl(String goUrl) {
		this.goUrl = goUrl;
	}
	public String getAdUrl() {
		return adUrl;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
	public AD() {
		super();
	}
	/**
	 * Argument order is the link target first, then the banner URL.
	 */
	public AD(String goUrl, String adUrl) {
		super();
		this.goUrl = goUrl;
		this.adUrl = adUrl;
	}
	
}
