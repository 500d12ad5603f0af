/*
 * Carries one bookable class (price, capacity, schedule, fees, training and test places) together
 * with display data for its trainer, such as head images, nickname, ratings and distance. Each
 * private field has a getter and setter pair that stores and returns the value unchanged, with no
 * validation or conversion. Money amounts and head counts are held as strings, so a caller must
 * parse them before doing arithmetic or comparing them. The schedule is a list of the inner
 * TimeList type, and the whole object is Serializable, schedule included.
 */
package com.gallalix.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassInfo implements Serializable {
	/**
	 * A fixed serialVersionUID stops the JVM from deriving one from the field set. An older
	 * serialized ClassInfo therefore still loads after a field is added, and the new field takes
	 * its default value.
	 */
	private static final long serialVersionUID = 1L;
	/** 免费额度 */
	private String bonus;
	/** 超时还原 */
	private String SusKeyOk;
	/**
	 * This is an int with no initializer, so a class whose id was never set reads as 0, the same
	 * as a real id of 0.
	 */
	private int classId;
	/** 班的服务类型 */
	private String serviceType;
	/** 班的价格 */
	private String price;
	/** 班的课程时间表 */
	private ArrayList<TimeList> classTimeList;
	/** 上限人数 */
	private String maxTrainCount;
	/** 当前班的已学习人数 */
	private String trainingCount;
	/** 班的费用说明 */
	private String feedes;
	/** 训练场地 */
	private String trainPlace;
	/** 适合人群 */
	private String datapneed;
	/** 其他服务 */
	private String otherservice;
	/** 培训方式 */
	private String trainway;
	/** 考试地点 */
	private String testAddr;
	/** 考试周期 */
	private String testcycle;
	/** 班到期时间 */
	private long dateLine;

	private String firstPay; // 首付
	/**
	 * This is a separate field from firstPay. Setting either one leaves the other unchanged, and
	 * nothing here computes one from the other or from bonus.
	 */
	private String firstPayWithoutBonus;
	private String star; // 教练评级

	/**
	 * The same comment text sits on star above, but the two are separate fields with separate
	 * accessors, and writing one does not update the other.
	 */
	private String trainStar; // 教练评级
	private String headImg;
	private String orientHeadImg;
	private String nickName;
	/**
	 * Distance is kept as text. This class does no unit conversion or formatting of it.
	 */
	private String distance;

	public String getFirstPayWithoutBonus() {
		return firstPayWithoutBonus;
	}

	public void setFirstPayWithoutBonus(String firstPayWithoutBonus) {
		this.firstPayWithoutBonus = firstPayWithoutBonus;
	}

	public String getTrainStar() {
		return trainStar;
	}

	public void setTrainStar(String trainStar) {
		this.trainStar = trainStar;
	}

	// 任务id
	private int taskId;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTrainPlace() {
		return trainPlace;
	}

	public void setTrainPlace(String trainPlace) {
		this.trainPlace = trainPlace;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMaxTrainCount() {
		return maxTrainCount;
	}

	public void setMaxTrainCount(String maxTrainCount) {
		this.maxTrainCount = maxTrainCount;
	}

	public String getTrainingCount() {
		return trainingCount;
	}

	public void setTrainingCount(String trainingCount) {
		this.trainingCount = trainingCount;
	}

	public String getFeedes() {
		return feedes;
	}

	public void setFeedes(String feedes) {
		this.feedes = feedes;
	}

	public String getTestcycle() {
		return testcycle;
	}

	public void setTestcycle(String testcycle) {
		this.testcycle = testcycle;
	}

	public String getTrainway() {
		return trainway;
	}

	public void setTrainway(String trainway) {
		this.trainway = trainway;
	}

	public String getOtherservice() {
		return otherservice;
	}

	public void setOtherservice(String otherservice) {
		this.otherservice = otherservice;
	}

	public String getTestAddr() {
		return testAddr;
	}

	public void setTestAddr(String testAddr) {
		this.testAddr = testAddr;
	}

	public String getDatapneed() {
		return datapneed;
	}

	public void setDatapneed(String datapneed) {
		this.datapneed = datapneed;
	}

	public ArrayList<TimeList> getClassTimeList() {
		return classTimeList;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so items added to or removed from that
	 * list later also change this class's schedule.
	 */
	public void setClassTimeList(ArrayList<TimeList> classTimeList) {
		this.classTimeList = classTimeList;
	}

	public long getDateLine() {
		return dateLine;
	}

	public void setDateLine(long dateLine) {
		this.dateLine = dateLine;
	}

	public String getSusKeyOk() {
		return SusKeyOk;
	}

	/**
	 * Writes the capitalised field SusKeyOk, which is a String here, while Trainer declares a
	 * field of the same name as an int.
	 */
	public void setSusKeyOk(String susKeyOk) {
		SusKeyOk = susKeyOk;
	}

	public String getBonus() {
		return bonus;
	}

	public void setBonus(String bonus) {
		this.bonus = bonus;
	}

	/** 修改次数 */
	private long modifyTime;

	/**
	 * The value is a long here, while Trainer and UserImg each store modifyTime as a String, so
	 * copying it between those types needs a conversion.
	 */
	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getFirstPay() {
		return firstPay;
	}

	public void setFirstPay(String firstPay) {
		this.firstPay = firstPay;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	/*
	 * 课程时间描述
	 */
	public class TimeList implements Serializable {
		/**
		 * TimeList is an inner, non-static class, so each instance belongs to an enclosing
		 * ClassInfo and serializing it also writes that ClassInfo. It declares no
		 * serialVersionUID, so the JVM computes one from its structure. Its two fields are
		 * package-private, so code in com.gallalix.vo can read them without the getters.
		 */
		String startTime;
		String busy;

		public String getBusy() {
			return busy;
		}

		public void setBusy(String busy) {
			this.busy = busy;
		}

		public String getStartTime() {

			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

	}
}
