/*
 * Carries one chat message between storage and display, with one-to-one and group fields in the
 * same class. One-to-one storage uses from, nickName and headImg. Group conversation rows use
 * fromAllJid, fromNickname, roomName and roomUrl instead. Numeric flags default to 0 until set.
 * Sorting a list of messages uses compareTo on the time string.
 */
package com.gallalix.model;

import java.io.Serializable;

/**
 * 一条聊天消息（单聊存于 MessageManager，群聊存于 MulChatManager）。id 为库里的行号，未存时为 null。
 * time 为 "yyyy-MM-dd HH:mm:ss"，按它排序即按时间先后排序。
 */
public class IMMessage implements Serializable, Comparable<IMMessage> {
	private static final long serialVersionUID = 1L;
	/**
	 * Declared as Integer so an unsaved message can hold null; MessageManager fills it from _id
	 * when reading.
	 */
	private Integer id;
	private String msgId;
	private int msgType;
	private String from;
	private String nickName;
	private String headImg;
	private String content;
	/**
	 * MessageManager fills both time and msgTime from the same column.
	 */
	private String time;
	private String msgTime;
	private int msgStatus;
	private int status;
	private int isRead;
	private int noticeStatus;
	private int isAnonymous;
	private int isHarmast;
	private String fromAllJid;
	private String fromNickname;
	private String toJid;
	private String roomName;
	private String roomUrl;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getNoticeStatus() {
		return noticeStatus;
	}

	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public int getIsHarmast() {
		return isHarmast;
	}

	public void setIsHarmast(int isHarmast) {
		this.isHarmast = isHarmast;
	}

	public String getFromAllJid() {
		return fromAllJid;
	}

	public void setFromAllJid(String fromAllJid) {
		this.fromAllJid = fromAllJid;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomUrl() {
		return roomUrl;
	}

	public void setRoomUrl(String roomUrl) {
		this.roomUrl = roomUrl;
	}

	@Override
	public int compareTo(IMMessage another) {
		// Compares the time strings character by character. This matches time order only because
		// every field is zero-padded, so "09:05:00" sorts before "10:00:00". Both messages must
		// have a non-null time, or String.compareTo throws NullPointerException.
		return time.compareTo(another.getTime());
	}
}
