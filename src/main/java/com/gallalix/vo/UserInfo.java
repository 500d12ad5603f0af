/*
 * Carries a user's profile as one Serializable object: identity and images, school and personal
 * details, relation flags toward the viewer, activity counts and two lists. Every member is a
 * plain field whose getter returns it and whose setter replaces it, with no checks or conversion,
 * so the rules on values live in how the fields are filled and read. Related data is kept in
 * different types: entranceTime and birthday are longs while graduateTime and schoolTime are
 * Strings, and age is a String held apart from birthday.
 */
package com.gallalix.vo;

import com.gallalix.model.Circle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户资料（common/getUserInfo、getUserInfo 的回复），按查看者所见：groupName 只有单位才有
 * （个人为 null）；sex 0 女、1 男、-1 未填；birthday、entranceTime 为 epoch 秒；
 * isFriend、isFollowed、deFriend 为 "0" 或 "1"。
 */
public class UserInfo implements Serializable {
	/**
	 * Fixed at 1L so serialized instances stay readable; adding or removing fields without
	 * changing it relies on Java's default handling, where missing fields take their defaults and
	 * unknown ones are skipped.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String headImg;
	private String orientHeadImg;
	private String backGroupImg;
	/**
	 * An int that reads 0 until setUserType runs; groupName below is a separate field and is not
	 * derived from it.
	 */
	private int userType;
	private String groupName;
	private String admins;
	private String des;
	private String companyDes;
	private String phoneNum;
	/**
	 * Primitive int, so an instance never filled reads 0, not -1; code that must tell a missing
	 * value from 0 has to rely on the value being set explicitly.
	 */
	private int sex;
	/**
	 * Stored as given and not computed from birthday; the two can differ if only one is updated.
	 */
	private String age;
	/**
	 * To build a java.util.Date, multiply by 1000: 86400 becomes 86400000 ms, one day after the
	 * epoch; an unset value reads 0, the epoch itself.
	 */
	private long birthday;
	private long entranceTime;
	/**
	 * A String, unlike entranceTime, so the two cannot be compared without parsing this one.
	 */
	private String graduateTime;
	private String schoolName;
	private String schoolTime;
	private String className;
	private String schoolEntredList;
	private String individuality;
	private String homeTown;
	private String city;
	private String maritalStatus;
	/**
	 * A String, not a number, so amounts need parsing before arithmetic.
	 */
	private String remainIncome;
	/**
	 * Test these three with "1".equals(...), which gives false for null as well as for "0".
	 */
	private String isFriend;
	private String isFollowed;
	private String deFriend;
	/**
	 * These seven counts are ints that read 0 until their setters run, so an object whose count
	 * was never set shows 0.
	 */
	private int postActivityCount;
	private int userCircleCount;
	private int userFollowSchoolCount;
	private int activityJoinCount;
	private int followerCount;
	private int fanCount;
	private int favsCount;
	/**
	 * Null until setImgList runs; serializing this object writes each list element too, so Pic and
	 * the Circle elements below must be Serializable or writeObject throws
	 * NotSerializableException.
	 */
	private ArrayList<Pic> imgList;
	private ArrayList<Circle> circleList;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	public String getBackGroupImg() {
		return backGroupImg;
	}

	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getAdmins() {
		return admins;
	}

	public void setAdmins(String admins) {
		this.admins = admins;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getCompanyDes() {
		return companyDes;
	}

	public void setCompanyDes(String companyDes) {
		this.companyDes = companyDes;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public long getEntranceTime() {
		return entranceTime;
	}

	public void setEntranceTime(long entranceTime) {
		this.entranceTime = entranceTime;
	}

	public String getGraduateTime() {
		return graduateTime;
	}

	public void setGraduateTime(String graduateTime) {
		this.graduateTime = graduateTime;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolTime() {
		return schoolTime;
	}

	public void setSchoolTime(String schoolTime) {
		this.schoolTime = schoolTime;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolEntredList() {
		return schoolEntredList;
	}

	public void setSchoolEntredList(String schoolEntredList) {
		this.schoolEntredList = schoolEntredList;
	}

	public String getIndividuality() {
		return individuality;
	}

	public void setIndividuality(String individuality) {
		this.individuality = individuality;
	}

	public String getHomeTown() {
		return homeTown;
	}

	public void setHomeTown(String homeTown) {
		this.homeTown = homeTown;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getRemainIncome() {
		return remainIncome;
	}

	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}

	public String getDeFriend() {
		return deFriend;
	}

	public void setDeFriend(String deFriend) {
		this.deFriend = deFriend;
	}

	public int getPostActivityCount() {
		return postActivityCount;
	}

	public void setPostActivityCount(int postActivityCount) {
		this.postActivityCount = postActivityCount;
	}

	public int getUserCircleCount() {
		return userCircleCount;
	}

	public void setUserCircleCount(int userCircleCount) {
		this.userCircleCount = userCircleCount;
	}

	public int getUserFollowSchoolCount() {
		return userFollowSchoolCount;
	}

	public void setUserFollowSchoolCount(int userFollowSchoolCount) {
		this.userFollowSchoolCount = userFollowSchoolCount;
	}

	public int getActivityJoinCount() {
		return activityJoinCount;
	}

	public void setActivityJoinCount(int activityJoinCount) {
		this.activityJoinCount = activityJoinCount;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public int getFanCount() {
		return fanCount;
	}

	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	public int getFavsCount() {
		return favsCount;
	}

	public void setFavsCount(int favsCount) {
		this.favsCount = favsCount;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing through it changes this
	 * UserInfo.
	 */
	public ArrayList<Pic> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<Pic> imgList) {
		this.imgList = imgList;
	}

	public ArrayList<Circle> getCircleList() {
		return circleList;
	}

	public void setCircleList(ArrayList<Circle> circleList) {
		this.circleList = circleList;
	}
}
