/*
 * Represents one post in a circle: the author's id, name and head images, the activity or circle
 * it belongs to, its text, start, sign-in deadline and end times, and the attached pictures as a
 * list of Pic. All the time values are strings, so any expiry check must parse or compare them
 * outside this class. Accessors store and return values unchanged, and none of them fills in
 * defaults, so an unset field reads as null.
 */
package com.gallalix.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure. Adding,
 * removing or retyping a field makes earlier serialized UserImg objects fail to load.
 */
public class UserImg implements Serializable {
	//用户id
	private String userId;
	//封面头像
	private String headImg;
	//高清封面头像
	private String orientHeadImg;
	//活动id(学习圈id)
	private String activityId;
	//活动标题(用户名字)
	private String activityTitle;
	//学习圈内容
	private String circleContent;
	//学习圈id
	private String circleId;
	//图片类型
	private String imgType;
	/**
	 * userName is separate from activityTitle. Setting one does not update the other.
	 */
	private String userName;
	//活动发起开始时间   用来判断是否是过期署名动态
	private String startTime;
	//活动截止签到时间  用来判断是否是过期动态
	private String raiseFinishTime;
	//活动结束时间
	private String finishTime;
	//动态改变次数
	private String modifyTime;
	//活动内容
	private String activityContent;
	//该动态的图片列表
	private ArrayList<Pic> imgList;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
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
	public String getCircleContent() {
		return circleContent;
	}
	public void setCircleContent(String circleContent) {
		this.circleContent = circleContent;
	}
	public String getCircleId() {
		return circleId;
	}
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	public String getImgType() {
		return imgType;
	}
	public void setImgType(String imgType) {
		this.imgType = imgType;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getRaiseFinishTime() {
		return raiseFinishTime;
	}
	public void setRaiseFinishTime(String raiseFinishTime) {
		this.raiseFinishTime = raiseFinishTime;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	/**
	 * The value is returned as stored text, while ClassInfo keeps its modifyTime as a long.
	 */
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getActivityContent() {
		return activityContent;
	}
	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}
	public ArrayList<Pic> getImgList() {
		return imgList;
	}
	/**
	 * Keeps the passed list itself, so pictures added to that list later also appear in this post.
	 * A null argument leaves getImgList returning null.
	 */
	public void setImgList(ArrayList<Pic> imgList) {
		this.imgList = imgList;
	}
	
	
}
