package com.gallalix.vo;

import java.util.ArrayList;

/**
 * 圈子列表的一项。pushTime 为推送时间，没有时按 modifyTime 翻页。
 */
public class CircleItem extends BaseItem {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String nickName;
	private String headImg;
	private String topicContent;
	private ArrayList<Pic> imgList;
	private String modifyTime;
	private String pushTime;
	private int shareCount;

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

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public ArrayList<Pic> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<Pic> imgList) {
		this.imgList = imgList;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
}
