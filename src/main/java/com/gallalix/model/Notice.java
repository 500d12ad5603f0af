/*
 * Carries one notice's title, text, sender and time, plus two int codes that decide its read state
 * and its kind.
 */
package com.gallalix.model;

/**
 * 一条通知（NoticeManager 保存）。status 1 为未读；noticeType 4 为聊天组。
 */
public class Notice {
	private String title;
	private String content;
	private String from;
	/**
	 * A string, unlike the long timestamps in the wallet beans, so it is shown or parsed as
	 * received.
	 */
	private String noticeTime;
	private int status;
	private int noticeType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
}
