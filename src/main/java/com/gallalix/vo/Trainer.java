/*
 * Gathers what is shown about one trainer: identity and location, ratings and pass rate, training
 * and car descriptions, income figures, and nested lists of classes, car pictures, comments and
 * sign-ups. Flags and statuses such as isFriend, deFriend, catched, identifyStatus, sex and
 * trainType are ints whose meanings are defined outside this class, and an unset one reads as 0.
 * Each list setter keeps the caller's list rather than a copy, and each list getter returns null
 * until its list has been set. Every accessor stores or returns the value unchanged, with no
 * checks.
 */
package com.gallalix.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Trainer implements Serializable {
	/**
	 * The explicit serialVersionUID means a field added later does not stop earlier serialized
	 * Trainer objects from loading. The new field simply takes its default. This covers only
	 * Trainer's own fields, and each nested ClassInfo and Pic is governed by its own declaration.
	 */
	private static final long serialVersionUID = 1L;
	/** 超时还原 */
	private int SusKeyOk;
	/** 订阅数 */
	private int signCount;
	/** 评论数 */
	private int commentCount;

	/**
	 * Province and city are free text. Nothing here checks that the city lies in the province.
	 */
	private String province;
	/** 城市 */
	private String city;
	/** 年龄 */
	private int age;
	/** 性别 */
	private int sex;
	/** 用户id */
	private int userId;
	/** 用户昵称 */
	private String nickName;
	/** 头像 */
	private String headImg;
	/** 用户身份教练 */
	private String userType;
	/** 头像地址 */
	private String orientHeadImg;
	/** 修改时间 */
	private String modifyTime;
	/** 教练学时 */
	private String trainAge;
	/** 训练星级 */
	private String trainStar;
	/** 训练类型 */
	private int trainType;
	/** 教练及车介绍 */
	private String trainDes;
	/** 车辆描述 */
	private String carDes;
	/** 训练地点 */
	private String trainPlace;
	/** 背景图片 */
	private String backGroupImg;
	/** 是否朋友 */
	private int isFriend;
	/** 删除好友 */
	private int deFriend;
	/** 教练认证状态 */
	private int identifyStatus;
	/** 剩余收入 */
	private String remainIncome;
	/** 待收收入 */
	private String waitRecMoney;
	/**
	 * The pass rate is kept as text, so it is neither parsed nor bounded here, and code that sorts
	 * or compares rates must convert it first.
	 */
	private String passrate;
	/** 班列表 */
	private ArrayList<ClassInfo> classList;

	/** 车辆图片列表 */
	private ArrayList<Pic> carImgList;
	/** 评论列表 */
	private ArrayList<Comment> commentList;
	/** 报名人数列表 */
	private ArrayList<Signup> signupList;
	/** 是否已收藏 */
	private int catched;
	/** 距离 */
	private String distance;

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getSignCount() {
		return signCount;
	}

	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}

	public String getTrainAge() {
		return trainAge;
	}

	public void setTrainAge(String trainAge) {
		this.trainAge = trainAge;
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

	public String getTrainStar() {
		return trainStar;
	}

	public void setTrainStar(String trainStar) {
		this.trainStar = trainStar;
	}

	public int getTrainType() {
		return trainType;
	}

	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}

	public String getTrainDes() {
		return trainDes;
	}

	public void setTrainDes(String trainDes) {
		this.trainDes = trainDes;
	}

	public String getCarDes() {
		return carDes;
	}

	public void setCarDes(String carDes) {
		this.carDes = carDes;
	}

	public String getTrainPlace() {
		return trainPlace;
	}

	public void setTrainPlace(String trainPlace) {
		this.trainPlace = trainPlace;
	}

	public String getPassrate() {
		return passrate;
	}

	public void setPassrate(String passrate) {
		this.passrate = passrate;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * userId is an int here, but UserImg holds its userId as a String, so matching the two needs a
	 * conversion.
	 */
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getBackGroupImg() {
		return backGroupImg;
	}

	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getDeFriend() {
		return deFriend;
	}

	public void setDeFriend(int deFriend) {
		this.deFriend = deFriend;
	}

	public int getIdentifyStatus() {
		return identifyStatus;
	}

	public void setIdentifyStatus(int identifyStatus) {
		this.identifyStatus = identifyStatus;
	}

	public String getRemainIncome() {
		return remainIncome;
	}

	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}

	public String getWaitRecMoney() {
		return waitRecMoney;
	}

	public void setWaitRecMoney(String waitRecMoney) {
		this.waitRecMoney = waitRecMoney;
	}

	public ArrayList<ClassInfo> getClassList() {
		return classList;
	}

	/**
	 * Stores the given list itself. Each ClassInfo in it carries its own schedule list, which is
	 * also shared, not copied.
	 */
	public void setClassList(ArrayList<ClassInfo> classList) {
		this.classList = classList;
	}

	public ArrayList<Pic> getCarImgList() {
		return carImgList;
	}

	public void setCarImgList(ArrayList<Pic> carImgList) {
		this.carImgList = carImgList;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public ArrayList<Signup> getSignupList() {
		return signupList;
	}

	/**
	 * The list is kept as given. A null argument leaves getSignupList returning null rather than
	 * an empty list.
	 */
	public void setSignupList(ArrayList<Signup> signupList) {
		this.signupList = signupList;
	}

	public int getSusKeyOk() {
		return SusKeyOk;
	}

	/**
	 * The int parameter goes into the capitalised field SusKeyOk, while ClassInfo keeps a field of
	 * the same name as a String.
	 */
	public void setSusKeyOk(int susKeyOk) {
		SusKeyOk = susKeyOk;
	}

	/**
	 * Returns 0 when catched has never been set, the same value as an explicit 0, so an unset flag
	 * cannot be told apart from one that was set to 0.
	 */
	public int getCatched() {
		return catched;
	}

	public void setCatched(int catched) {
		this.catched = catched;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * This is a String here, while ClassInfo stores modifyTime as a long.
	 */
	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	
}
