package com.gallalix.vo;

/**
 * 版本信息（getVersionInfo）：最新版本号、最低可用版本号、下载地址和更新说明。
 */
public class App {
	private String versionCode;
	private String minVersionCode;
	private String downLoadUrl;
	private String log;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getMinVersionCode() {
		return minVersionCode;
	}

	public void setMinVersionCode(String minVersionCode) {
		this.minVersionCode = minVersionCode;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
