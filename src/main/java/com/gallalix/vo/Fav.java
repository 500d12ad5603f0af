/*
 * Carries one favourited item for display. The activity fields and the circle fields describe the
 * two kinds of content. userId, userName, headImg, soundInfo, imgList and modifyTime are held in
 * the same object whichever kind it is. Every member is a plain field whose getter and setter
 * store and return it unchanged, with no checks.
 */
package com.gallalix.vo;

import com.gallalix.model.Img;

import java.util.List;

/**
 * 一条收藏：活动或圈子。isActivty 和 typeItem 由列表页按内容设定。
 */
public class Fav {
	private String activityId;
	private String activityTitle;
	private String activityContent;
	private String circleId;
	private String circleContent;
	private String userId;
	private String userName;
	private String headImg;
	private String soundInfo;
	/**
	 * The list is stored and returned as given, not copied, so a caller that changes the returned
	 * list changes this Fav too; it stays null until setImgList is called.
	 */
	private List<Img> imgList;
	private String modifyTime;
	/**
	 * Defaults to false, and typeItem to 0, until their setters run, so an object filled only from
	 * the other fields reads as a non-activity item of type 0.
	 */
	private boolean isActivty;
	private int typeItem;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getCircleContent() {
		return circleContent;
	}

	public void setCircleContent(String circleContent) {
		this.circleContent = circleContent;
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

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getSoundInfo() {
		return soundInfo;
	}

	public void setSoundInfo(String soundInfo) {
		this.soundInfo = soundInfo;
	}

	public List<Img> getImgList() {
		return imgList;
	}

	public void setImgList(List<Img> imgList) {
		this.imgList = imgList;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public boolean getIsActivty() {
		return isActivty;
	}

	public void setIsActivty(boolean isActivty) {
		this.isActivty = isActivty;
	}

	public int getTypeItem() {
		return typeItem;
	}

	public void setTypeItem(int typeItem) {
		this.typeItem = typeItem;
	}
}
