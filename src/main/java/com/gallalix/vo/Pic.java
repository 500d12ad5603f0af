package com.gallalix.vo;

import java.io.Serializable;

/**
 * Describes one picture by an image id and its thumbUrl and orientUrl addresses, plus headImg and
 * orientHeadImg strings. Trainer holds a list of these for car images and UserImg for a post's
 * images. Every accessor stores and returns the value unchanged, and the fixed serialVersionUID
 * keeps the serialized form stable as fields are added.
 */
public class Pic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String headImg;
	private String orientHeadImg;
	private String imgId;
	private String orientUrl;
	private String thumbUrl;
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
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getOrientUrl() {
		return orientUrl;
	}
	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}
