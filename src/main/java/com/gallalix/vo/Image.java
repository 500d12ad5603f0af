/*
 * Describes one uploaded image by its upload id, a thumbnail URL and an orientUrl, with plain
 * accessors and a toString listing all three.
 */
package com.gallalix.vo;

import java.io.Serializable;

public class Image implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String fileUploadId;
	private String thumbUrl;
	private String orientUrl;
	public String getFileUploadId() {
		return fileUploadId;
	}
	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getOrientUrl() {
		return orientUrl;
	}
	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}
	/**
	 * Produces text such as Image [fileUploadId=7, thumbUrl=null, orientUrl=null].
	 * StringBuilder.append writes a null field as the word null, so unset fields do not throw
	 * here.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Image [fileUploadId=");
		builder.append(fileUploadId);
		builder.append(", thumbUrl=");
		builder.append(thumbUrl);
		builder.append(", orientUrl=");
		builder.append(orientUrl);
		builder.append("]");
		return builder.toString();
	}

}
