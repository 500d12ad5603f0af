/*
 * Plain data holder for one activity entry: ids, a title, content, an image list and several time
 * and count values. It has no logic beyond getters and setters. Every count, amount and time is
 * kept as a String, so any parsing or formatting is left to whoever reads these values. It is not
 * Serializable, unlike several other model classes here.
 */
package com.gallalix.model;

import com.gallalix.vo.Pic;

import java.util.ArrayList;

public class ActivitiesItem {

    private String activityId;//活动id
    private String userId;
    private String userName;
    private String activityTitle;//活动标题
    private String modifyTime;//动态时间
    private String headImg;//用户头像
    private String activityContent;//活动内容
    /**
     * Images attached to the activity. Stays null until setImgList is called.
     */
    private ArrayList<Pic> imgList;
    //活动信息-底部信息
    private String raiseFinishTime;//募捐截止时间

    /**
     * Held as text, so no numeric check or arithmetic happens in this class.
     */
    private String planMoney;//计划募捐
    /**
     * Counts are strings too. A caller that needs numbers must parse them and handle non-numeric
     * or null values itself.
     */
    private String praisesCount;
    private String joinActivityCount;
    private String donateUserCount;
    /**
     * Start and finish times are free-form strings, and this class imposes no format or ordering
     * between them.
     */
    private String finishTime;
    private String startTime;
    private String thanksWay;
    private String activityPlace;

    /**
     * Returns the stored list itself, so changes made through it are seen by this item.
     */
    public ArrayList<Pic> getImgList() {
        return imgList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so both sides share later changes.
     */
    public void setImgList(ArrayList<Pic> imgList) {
        this.imgList = imgList;
    }

    public String getActivityPlace() {
        return activityPlace;
    }

    public void setActivityPlace(String activityPlace) {
        this.activityPlace = activityPlace;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getThanksWay() {
        return thanksWay;
    }

    public void setThanksWay(String thanksWay) {
        this.thanksWay = thanksWay;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getActivityContent() {
        return activityContent;
    }

    public void setActivityContent(String activityContent) {
        this.activityContent = activityContent;
    }

    public String getRaiseFinishTime() {
        return raiseFinishTime;
    }

    public void setRaiseFinishTime(String raiseFinishTime) {
        this.raiseFinishTime = raiseFinishTime;
    }

    public String getPlanMoney() {
        return planMoney;
    }

    public void setPlanMoney(String planMoney) {
        this.planMoney = planMoney;
    }

    public String getPraisesCount() {
        return praisesCount;
    }

    public void setPraisesCount(String praisesCount) {
        this.praisesCount = praisesCount;
    }

    public String getJoinActivityCount() {
        return joinActivityCount;
    }

    public void setJoinActivityCount(String joinActivityCount) {
        this.joinActivityCount = joinActivityCount;
    }

    public String getDonateUserCount() {
        return donateUserCount;
    }

    public void setDonateUserCount(String donateUserCount) {
        this.donateUserCount = donateUserCount;
    }
}
