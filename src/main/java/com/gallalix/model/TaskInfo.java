/*
 * Serializable description of a learning task built from plain fields: id, study info, completion
 * flag, car and service types as ints, city name, modification time, message, trainers, three
 * counters and time slots. Every setter stores its argument directly, and no method derives one
 * field from another, so keeping them consistent rests with whoever fills the object.
 */
package com.gallalix.model;

import com.gallalix.vo.Trainer;

import java.io.Serializable;
import java.util.List;

public class TaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 任务编号 */
	private int taskId;
	/** 学员学习信息 */
	private StudyInfo studyInfo;
	/** 是否学习完成 */
	private int finished;
	/** 学习车型 */
	private int trainType;
	/** 学习服务类型 */
	private int serviceType;
	/** 学习所在城市（名称） */
	private String district;
	/** 修改时间 */
	private long modifyTime;
	/** 学习信息 */
	private String studyMessage;
	/**
	 * Holds com.gallalix.vo.Trainer, not the TrainerInfo type used by MainData and Order.
	 */
	private List<Trainer> trainerList;
	/**
	 * These three counters are independent ints; nothing here ties trainerCatchedCount to the size
	 * of trainerList or keeps it at or below taskMaxPushCatchedCount.
	 */
	private int trainerCatchedCount;
	private int taskMaxPushCatchedCount;
	private int noticeTrainerCount;
	/**
	 * Same StartTime element type as the learnTimeList in Order and OrderInfo.
	 */
	private List<StartTime> learnTimeList;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public StudyInfo getStudyInfo() {
		return studyInfo;
	}

	public void setStudyInfo(StudyInfo studyInfo) {
		this.studyInfo = studyInfo;
	}

	/**
	 * An int, not a boolean, so callers compare it against whatever code marks completion.
	 */
	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getTrainType() {
		return trainType;
	}

	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * A long here, while Order and OrderInfo keep modifyTime as a String.
	 */
	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getStudyMessage() {
		return studyMessage;
	}

	public void setStudyMessage(String studyMessage) {
		this.studyMessage = studyMessage;
	}

	/**
	 * Returns the same list object passed to setTrainerList, or null if it was never set.
	 */
	public List<Trainer> getTrainerList() {
		return trainerList;
	}

	public void setTrainerList(List<Trainer> trainerList) {
		this.trainerList = trainerList;
	}

	public int getTrainerCatchedCount() {
		return trainerCatchedCount;
	}

	public void setTrainerCatchedCount(int trainerCatchedCount) {
		this.trainerCatchedCount = trainerCatchedCount;
	}

	public int getNoticeTrainerCount() {
		return noticeTrainerCount;
	}

	public void setNoticeTrainerCount(int noticeTrainerCount) {
		this.noticeTrainerCount = noticeTrainerCount;
	}

	public List<StartTime> getLearnTimeList() {
		return learnTimeList;
	}

	public void setLearnTimeList(List<StartTime> learnTimeList) {
		this.learnTimeList = learnTimeList;
	}

	public int getTaskMaxPushCatchedCount() {
		return taskMaxPushCatchedCount;
	}

	public void setTaskMaxPushCatchedCount(int taskMaxPushCatchedCount) {
		this.taskMaxPushCatchedCount = taskMaxPushCatchedCount;
	}

}
