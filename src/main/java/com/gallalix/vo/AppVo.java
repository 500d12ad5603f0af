package com.gallalix.vo;

import com.gallalix.model.App;

import java.util.ArrayList;

/**
 * getDonateAppList 的回复（DonateAppParser 映射整个回复）：{"ack":"200","appList":[{"appId","appName","appLogo","appPlatform"}]}。
 */
public class AppVo {
	private ArrayList<App> appList;

	public ArrayList<App> getAppList() {
		return appList;
	}

	public void setAppList(ArrayList<App> appList) {
		this.appList = appList;
	}
}
