/*
 * Holds one contact's ids, nickname, avatar paths, sort key and selection flag, and orders
 * contacts by sort key through compareTo; being Serializable, the whole object, isChecked
 * included, can be written out as one.
 */
package com.gallalix.vo;

import java.io.Serializable;

/**
 * 好友或群成员。sortLetters 为昵称的拼音大写，联系人按它排序，没有拼音的排在最后；isChecked 为建群时是否选中。
 */
public class Friend implements Serializable, Comparable<Friend> {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String nickName;
	private String headImg;
	private String orientHeadImg;
	private String sortLetters;
	private boolean isChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public int compareTo(Friend another) {
		// Null keys sort after any non-null key and equal to each other: null against "A" gives 1,
		// "A" against null gives -1, and two nulls give 0. Otherwise String.compareTo decides, so
		// "B" against "A" is positive and "A" comes first. another must not be null.
		if (sortLetters == null) {
			return another.getSortLetters() == null ? 0 : 1;
		}
		if (another.getSortLetters() == null) {
			return -1;
		}
		return sortLetters.compareTo(another.getSortLetters());
	}
}
