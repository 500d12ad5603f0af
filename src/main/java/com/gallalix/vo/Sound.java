/*
 * Pairs an upload id with the URL of a sound file. Both are strings with plain accessors, and the
 * fixed serialVersionUID keeps the serialized form stable when fields are added.
 */
package com.gallalix.vo;

import java.io.Serializable;

public class Sound implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileUploadId;
	private String soundUrl;
	public String getFileUploadId() {
		return fileUploadId;
	}
	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
	public String getSoundUrl() {
		return soundUrl;
	}
	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}
}
