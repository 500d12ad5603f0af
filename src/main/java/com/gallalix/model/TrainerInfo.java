/*
 * Holds a coach as shown in lists and orders: profile, contact, teaching stats, distance and class
 * types. It is Serializable, so a whole TrainerInfo can be passed between screens. Serialization
 * only succeeds if every non-null ClassInfo it holds is serializable too.
 */
package com.gallalix.model;

import com.gallalix.vo.ClassInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 教练：列表和订单里的教练信息。classInfo 为订单所选的班型，classList 为教练的全部班型。
 */
public class TrainerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String headImg;
	/**
	 * Null whenever the reply omits the key, so check it before dialing or displaying.
	 */
	private String phoneNum;
	private String trainAge;
	/**
	 * There are two ratings: trainStar is the server's string, and star is a float that fastjson
	 * fills only if the reply has a star key; otherwise it stays 0.
	 */
	private String trainStar;
	private float star;
	private String trainPlace;
	/**
	 * Both values are strings whose units and format come from the server, so they are displayed
	 * as given.
	 */
	private String passrate;
	private String distance;
	/**
	 * classInfo and classList are independent: setting one neither fills nor checks the other.
	 */
	private ClassInfo classInfo;
	private ArrayList<ClassInfo> classList;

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

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getTrainAge() {
		return trainAge;
	}

	public void setTrainAge(String trainAge) {
		this.trainAge = trainAge;
	}

	public String getTrainStar() {
		return trainStar;
	}

	public void setTrainStar(String trainStar) {
		this.trainStar = trainStar;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public ClassInfo getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(ClassInfo classInfo) {
		this.classInfo = classInfo;
	}

	public ArrayList<ClassInfo> getClassList() {
		return classList;
	}

	public void setClassList(ArrayList<ClassInfo> classList) {
		this.classList = classList;
	}
}
