/*
 * Serializable pair of image strings, headImg and orientHeadImg, the same two fields MyGroupsObj
 * carries; both stay null until their setters run.
 */
package com.gallalix.model;

import java.io.Serializable;

public class ThemeImg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String headImg;
	private String orientHeadImg;

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getOrientHeadImg() {
		return orientHeadImg;
	}

	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}

}
