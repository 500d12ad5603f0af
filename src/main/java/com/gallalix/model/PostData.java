/*
 * Holds one forum post with its author, images and comments, and extends BaseItem so it can go
 * wherever that base type is expected. Counts and time stay as strings, while isPraised is an int.
 */
package com.gallalix.model;

import com.gallalix.vo.BaseItem;
import com.gallalix.vo.Comment;
import com.gallalix.vo.Image;

import java.util.List;

/**
 * 论坛帖子。计数为字符串；isPraised 0 为未赞。
 */
public class PostData extends BaseItem {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String topicContent;
	private String modifyTime;
	private String phoneType;
	/**
	 * Counts are strings, so sorting or comparing them as text puts "9" after "10"; parse them
	 * with Integer.parseInt first.
	 */
	private String commentCount;
	private String praiseCount;
	private String shareCount;
	/**
	 * An int, unlike the string counts, so it is compared with 0 directly.
	 */
	private int isPraised;
	/**
	 * The author uses the same StudyInfo bean as task authors, holding id, nick name, head image
	 * and sex.
	 */
	private StudyInfo userInfo;
	/**
	 * Post images use vo.Image, while the RefundInfo lists use vo.Pic; these are different types
	 * and cannot stand in for each other. Both list fields stay null until they are set.
	 */
	private List<Image> imgList;
	private List<Comment> commentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public int getIsPraised() {
		return isPraised;
	}

	public void setIsPraised(int isPraised) {
		this.isPraised = isPraised;
	}

	public StudyInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(StudyInfo userInfo) {
		this.userInfo = userInfo;
	}

	public List<Image> getImgList() {
		return imgList;
	}

	public void setImgList(List<Image> imgList) {
		this.imgList = imgList;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
