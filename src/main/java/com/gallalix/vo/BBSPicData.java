package com.gallalix.vo;

import android.graphics.Bitmap;

/**
 * 发帖页的一张待传图片：缩略图和图片文件。
 */
public class BBSPicData {
	private String imageId;
	private Bitmap photoBitmap;
	private Profile profile;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}

	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = photoBitmap;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
