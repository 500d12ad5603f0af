/*
 * Data holder for one feed entry. It has reward fields (an amount, an activity id and name, and
 * two user id and name pairs), a type, a modify time, two head images, and lists of ads and apps.
 * DynamicItem itself is not Serializable, while its two nested item classes are. Every value is a
 * String or an ArrayList, and each setter stores the given reference as is. Nothing here validates
 * or links the fields; type is a plain string with no set of allowed values.
 */
package com.gallalix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicItem {

    /**
     * The amount is a string with no numeric handling here.
     */
    private String rewardMoney;
    private String activityId;
    private String activityName;
    /**
     * User id and name, paired with a second set of user fields below. The class itself does not
     * link the pairs.
     */
    private String rewardsedUserId;
    private String rewardsedUserName;
    /**
     * Plain string with no set of values checked here.
     */
    private String type;
    private String modifyTime;
    private String rewardsUserId;
    private String rewardsUserName;
    private String headImg;
    private String orientHeadImg;
    /**
     * Uses the nested DynamicItem.AdItem, whose fields differ from AdListParent.AdItem.
     */
    private ArrayList<AdItem> adList;
    private ArrayList<AppItem> appList;

    public ArrayList<AppItem> getAppList() {
        return appList;
    }

    public void setAppList(ArrayList<AppItem> appList) {
        this.appList = appList;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getRewardsUserId() {
        return rewardsUserId;
    }

    public void setRewardsUserId(String rewardsUserId) {
        this.rewardsUserId = rewardsUserId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRewardsUserName() {
        return rewardsUserName;
    }

    public void setRewardsUserName(String rewardsUserName) {
        this.rewardsUserName = rewardsUserName;
    }

    public ArrayList<AdItem> getAdList() {
        return adList;
    }

    /**
     * Stores the caller's list reference, so later changes to it show through this item.
     */
    public void setAdList(ArrayList<AdItem> adList) {
        this.adList = adList;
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

    public String getRewardsedUserId() {
        return rewardsedUserId;
    }

    public void setRewardsedUserId(String rewardsedUserId) {
        this.rewardsedUserId = rewardsedUserId;
    }

    public String getRewardsedUserName() {
        return rewardsedUserName;
    }

    public void setRewardsedUserName(String rewardsedUserName) {
        this.rewardsedUserName = rewardsedUserName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getRewardMoney() {
        return rewardMoney;
    }

    public void setRewardMoney(String rewardMoney) {
        this.rewardMoney = rewardMoney;
    }

    /**
     * Static nested and Serializable. It declares no serialVersionUID, so Java computes one from
     * the class shape.
     */
    public static class AppItem implements Serializable {
        private String appLogo;
        private String appName;
        private String appPlatform;

        public String getAppPlatform() {
            return appPlatform;
        }

        public void setAppPlatform(String appPlatform) {
            this.appPlatform = appPlatform;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppLogo() {
            return appLogo;
        }

        public void setAppLogo(String appLogo) {
            this.appLogo = appLogo;
        }
    }

    /**
     * Holds an image URL and a link URL. It is separate from the other AdItem types in this
     * package.
     */
    public static class AdItem implements Serializable {
        private String adImg;
        private String adUrl;

        public String getAdImg() {
            return adImg;
        }

        public void setAdImg(String adImg) {
            this.adImg = adImg;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }
    }
}
