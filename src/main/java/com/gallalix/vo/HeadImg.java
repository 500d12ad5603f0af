/*
 * Holds a head image string, an orientHeadImg string and a file upload id. Each sits behind a
 * getter and setter that store and return it unchanged, and the class is not Serializable.
 */
package com.gallalix.vo;

public class HeadImg {
	private String headImg;
	private String orientHeadImg;
	private String fileUploadId;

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

	public String getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
}
