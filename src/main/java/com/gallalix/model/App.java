/*
 * Adds only appId to the fields inherited from DynamicItem.AppItem.
 */
package com.gallalix.model;

/**
 * 捐赠应用列表的一项（getDonateAppList 的 appList）：名称、图标和平台与动态里的应用相同，另有详情页用的 appId。
 */
public class App extends DynamicItem.AppItem {
	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
