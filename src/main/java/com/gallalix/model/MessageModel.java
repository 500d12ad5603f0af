/*
 * A plain Serializable bean with paired getters and setters and no other logic. Every string field
 * is null until set, and the four int fields are 0 until the list sets them. One class serves both
 * chat content and system notices. A field therefore holds a value only for the kinds of message
 * that fill it: the URL fields for image messages, soundUrl for voice, and the order, post, task,
 * refund or group fields for notices.
 */
package com.gallalix.model;

import java.io.Serializable;

/**
 * 消息正文解出的内容：聊天消息（type 为 text、image 或语音，time 为语音秒数）或系统通知（订单、帖子、群邀请、退款结果等）。
 * msgId、msgType、isRead 和 postion 由列表按所存的消息和行号设定。
 */
public class MessageModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;
	private String msg;
	private String fileId;
	private String thumbUrl;
	private String orientUrl;
	/**
	 * RecordListener passes this value straight to MediaPlayer.setDataSource, so it must be a
	 * location the player can open.
	 */
	private String soundUrl;
	private String time;
	private String nickName;
	private String createTime;
	private String orderId;
	private String bbsId;
	private String taskId;
	private String refundId;
	private String roomnode;
	private String groupName;
	private String groupHeadUrl;
	/**
	 * Held as a string; callers parse it before doing arithmetic.
	 */
	private String count;
	private String isAgree;
	private String dealComment;
	/**
	 * Kept as the string received and not parsed here.
	 */
	private String earnMoney;
	private int msgId;
	private int msgType;
	private int isRead;
	private int postion;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getOrientUrl() {
		return orientUrl;
	}

	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getBbsId() {
		return bbsId;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getRefundId() {
		return refundId;
	}

	public void setRefundId(String refundId) {
		this.refundId = refundId;
	}

	public String getRoomnode() {
		return roomnode;
	}

	public void setRoomnode(String roomnode) {
		this.roomnode = roomnode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupHeadUrl() {
		return groupHeadUrl;
	}

	public void setGroupHeadUrl(String groupHeadUrl) {
		this.groupHeadUrl = groupHeadUrl;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}

	public String getDealComment() {
		return dealComment;
	}

	public void setDealComment(String dealComment) {
		this.dealComment = dealComment;
	}

	public String getEarnMoney() {
		return earnMoney;
	}

	public void setEarnMoney(String earnMoney) {
		this.earnMoney = earnMoney;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}
}
