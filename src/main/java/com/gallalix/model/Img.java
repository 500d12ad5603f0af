/*
 * Serializable record of one image: an identifier plus two link strings, orientUrl and thumbUrl.
 * Each is held as a plain field with a getter and setter and no checks, and stays null until set.
 */
package com.gallalix.model;

import java.io.Serializable;

public class Img implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imgId;
	private String orientUrl;
	private String thumbUrl;

	public String getOrientUrl() {
		return orientUrl;
	}

	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

}
