/*
 * Holds an uploaded file's id and two head-image strings, the same three fields HeadImg has. Each
 * accessor stores or returns the value unchanged, and the class is not Serializable.
 */
package com.gallalix.vo;

public class FileUpload {
	private String fileUploadId;
	private String headImg;
	private String orientHeadImg;

	public String getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}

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
