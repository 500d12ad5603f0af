/*
 * Serializable description of a group: ids, title, description, head images, member list, creator
 * details, counts, notice text and a room type. Counts such as adminCount, maxCount and count are
 * Strings, so callers parse them before arithmetic. No serialVersionUID is declared, so Java
 * computes one from the class structure, and adding or renaming members makes earlier serialized
 * copies unreadable.
 */
package com.gallalix.model;

import com.gallalix.vo.Friend;

import java.io.Serializable;
import java.util.ArrayList;

public class MyGroupsObj implements Serializable {
	/**
	 * Fields without a modifier are package-private, so other classes in com.gallalix.model can
	 * read and write them without the setters.
	 */
	String id;
	String groupId;
	String groupNode;
	String groupTitle;
	String groupDes;
	String headImg;
	/**
	 * The only private field; other code reaches it through getMembersList and setMembersList,
	 * which pass the same ArrayList rather than a copy.
	 */
	private ArrayList<Friend> membersList;
	String createTime;
	String groupActor;
	String adminCount;
	String memberCreateUserId;
	String memberCreateNickName;
	String memberCreateHeadImg;
	/**
	 * Compare maxCount and count only after parsing them, since as Strings "9" sorts after "10".
	 */
	String maxCount;
	String count;
	String groupNotice;
	/**
	 * noticeconten and groupNotice are set independently; nothing here keeps the two in step.
	 */
	String noticeconten;
	
	public String getBusinessRoomType() {
		return businessRoomType;
	}
	public void setBusinessRoomType(String businessRoomType) {
		this.businessRoomType = businessRoomType;
	}
	/**
	 * Declared after its accessors, which Java allows because field order does not affect access.
	 */
	String businessRoomType;
	public String getNoticeconten() {
		return noticeconten;
	}
	public void setNoticeconten(String noticeconten) {
		this.noticeconten = noticeconten;
	}
	public String getGroupNotice() {
		return groupNotice;
	}
	public void setGroupNotice(String groupNotice) {
		this.groupNotice = groupNotice;
	}
	public ArrayList<Friend> getMembersList() {
		return membersList;
	}
	public void setMembersList(ArrayList<Friend> membersList) {
		this.membersList = membersList;
	}
	/**
	 * The matching setter, setGroupActor, sits further down after setCreateTime.
	 */
	public String getGroupActor() {
		return groupActor;
	}
	public String getAdminCount() {
		return adminCount;
	}
	public void setAdminCount(String adminCount) {
		this.adminCount = adminCount;
	}
	public String getMemberCreateUserId() {
		return memberCreateUserId;
	}
	public void setMemberCreateUserId(String memberCreateUserId) {
		this.memberCreateUserId = memberCreateUserId;
	}
	public String getMemberCreateNickName() {
		return memberCreateNickName;
	}
	public void setMemberCreateNickName(String memberCreateNickName) {
		this.memberCreateNickName = memberCreateNickName;
	}
	public String getMemberCreateHeadImg() {
		return memberCreateHeadImg;
	}
	public void setMemberCreateHeadImg(String memberCreateHeadImg) {
		this.memberCreateHeadImg = memberCreateHeadImg;
	}
	public String getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setGroupActor(String groupActor) {
		this.groupActor = groupActor;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupNode() {
		return groupNode;
	}
	public void setGroupNode(String groupNode) {
		this.groupNode = groupNode;
	}
	public String getGroupTitle() {
		return groupTitle;
	}
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}
	public String getGroupDes() {
		return groupDes;
	}
	public void setGroupDes(String groupDes) {
		this.groupDes = groupDes;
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
	/**
	 * The same headImg and orientHeadImg pair that ThemeImg holds; null until setOrientHeadImg
	 * runs.
	 */
	String orientHeadImg;
}
