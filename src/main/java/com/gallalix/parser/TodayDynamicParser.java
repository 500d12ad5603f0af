/*
 * Builds a TodayDynamic from a feed response. The top-level "adList" becomes a list of AdItem
 * banners. Each "resultList" entry becomes a DynamicItem whose extra fields depend on its "type"
 * string. As a side effect, the last entry's "modifyTime" is stored in the static
 * HomeTabOneFragment.recentTime. A "msg" key makes the method return that string instead.
 */
package com.gallalix.parser;

import com.gallalix.fragment.HomeTabOneFragment;
import com.gallalix.model.DynamicItem;
import com.gallalix.model.TodayDynamic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayDynamicParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object result = null;
		if (!json.has("msg")) {
			TodayDynamic dynamic = new TodayDynamic();
			result = dynamic;

			// ad list
			JSONArray array = json.getJSONArray("adList");
			ArrayList<TodayDynamic.AdItem> itemArray = new ArrayList<TodayDynamic.AdItem>();
			for (int i = 0; i < array.length(); i++) {
				TodayDynamic.AdItem adItem = new TodayDynamic.AdItem();
				JSONObject obj = array.getJSONObject(i);
				// Every getString and getJSONArray call in this method is mandatory. A single
				// missing key throws JSONException and abandons the whole parse.
				adItem.setAdUrl(obj.getString("adUrl"));
				adItem.setGoUrl(obj.getString("goUrl"));
				itemArray.add(adItem);
			}
			dynamic.setAdList(itemArray);

			// dynamic list
			JSONArray resultArray = json.getJSONArray("resultList");
			ArrayList<DynamicItem> dynamicArray = new ArrayList<DynamicItem>();

			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = resultArray.getJSONObject(i);
				String type = obj.getString("type");
				DynamicItem dynamicItem = new DynamicItem();

				dynamicItem.setHeadImg(obj.getString("headImg"));
				dynamicItem.setOrientHeadImg(obj.getString("orientHeadImg"));
				dynamicItem.setRewardsedUserId(obj.getString("rewardsedUserId"));
				dynamicItem.setRewardsedUserName(obj.getString("rewardsedUserName"));

				dynamicItem.setRewardMoney(obj.getString("rewardMoney"));
				dynamicItem.setModifyTime(obj.getString("modifyTime"));
				dynamicItem.setType(obj.getString("type"));

				// Types "1" and "3" carry an "adList" of ad images, and types "0" and "2" carry an
				// "appdownloadList" of apps. Both groups also set the rewarding user. Type "4"
				// gets neither list nor a rewarding user.
				if ("1".equals(type) || "3".equals(type)) {
					dynamicItem.setRewardsUserId(obj.getString("rewardsUserId"));
					dynamicItem.setRewardsUserName(obj.getString("rewardsUserName"));
					JSONArray adJsonArray = obj.getJSONArray("adList");
					ArrayList<DynamicItem.AdItem> adArray = new ArrayList<DynamicItem.AdItem>();
					for (int j = 0; j < adJsonArray.length(); j++) {
						DynamicItem.AdItem adItem = new DynamicItem.AdItem();
						JSONObject adObj = adJsonArray.getJSONObject(j);
						adItem.setAdImg(adObj.getString("adImg"));
						adItem.setAdUrl(adObj.getString("adUrl"));
						adArray.add(adItem);
					}
					dynamicItem.setAdList(adArray);
				}

				if ("0".equals(type) || "2".equals(type)) {
					dynamicItem.setRewardsUserId(obj.getString("rewardsUserId"));
					dynamicItem.setRewardsUserName(obj.getString("rewardsUserName"));
					JSONArray adJsonArray = obj.getJSONArray("appdownloadList");
					ArrayList<DynamicItem.AppItem> appArray = new ArrayList<DynamicItem.AppItem>();
					for (int j = 0; j < adJsonArray.length(); j++) {
						DynamicItem.AppItem appItem = new DynamicItem.AppItem();
						JSONObject adObj = adJsonArray.getJSONObject(j);
						appItem.setAppName(adObj.getString("appName"));
						appItem.setAppLogo(adObj.getString("appLogo"));
						appItem.setAppPlatform(adObj.getString("appPlatform"));
						appArray.add(appItem);
					}
					dynamicItem.setAppList(appArray);
				}

				// For types "2" and "3", the activity id is taken from "circleId" and no
				// activityName is set. For example, type "2" ends up with a rewarding user, an app
				// list and activityId equal to circleId. Types outside "0" to "4" keep only the
				// common fields.
				if ("0".equals(type) || "1".equals(type) || "4".equals(type)) {
					dynamicItem.setActivityId(obj.getString("activityId"));
					dynamicItem.setActivityName(obj.getString("activityName"));
				} else if ("2".equals(type) || "3".equals(type)) {
					dynamicItem.setActivityId(obj.getString("circleId"));
				}

				// This runs on the last entry after all of its fields have been read. So
				// recentTime changes only when every entry parsed, and an empty "resultList"
				// leaves it unchanged.
				if (i == resultArray.length() - 1) {
					HomeTabOneFragment.recentTime = obj.getString("modifyTime");

				}

				dynamicArray.add(dynamicItem);
			}
			dynamic.setResultList(dynamicArray);

		} else {
			String msg = json.getString("msg");
			result = msg;
		}
		return result;
	}

}
