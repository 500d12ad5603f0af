/*
 * Serializable bag of values: an ack string, int counters, an adList kept as one String, a
 * startUrl and a list of TrainerInfo, each with a plain getter and setter.
 */
package com.gallalix.model;

import java.io.Serializable;
import java.util.List;

public class MainData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ack;
	private int msgId;
	private int appliedCarCount;
	/**
	 * adList is a single String here, unlike the AdItem list in TodayDynamic.
	 */
	private String adList;
	private String startUrl;
	/**
	 * Null until setTrainerList runs; the getter then returns that same list object, not a copy.
	 */
	private List<TrainerInfo> trainerList;
	private int taskCount;

	public String getStartUrl() {
		return startUrl;
	}

	public void setStartUrl(String startUrl) {
		this.startUrl = startUrl;
	}

	public List<TrainerInfo> getTrainerList() {
		return trainerList;
	}

	public void setTrainerList(List<TrainerInfo> trainerList) {
		this.trainerList = trainerList;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getAppliedCarCount() {
		return appliedCarCount;
	}

	public void setAppliedCarCount(int appliedCarCount) {
		this.appliedCarCount = appliedCarCount;
	}

	public String getAdList() {
		return adList;
	}

	public void setAdList(String adList) {
		this.adList = adList;
	}

}
