/*
 * Groups a response's ack, system time and warned flag with a list of AD banners and a list of
 * PostData posts. Every field is a String or a List set from outside.
 */
package com.gallalix.model;

import java.util.List;

public class BBSData {
	
    private String ack;
    private String sysTime;
    private String warned;
    /**
     * Holds AD objects, the same type as the banner holder in this package.
     */
    private List<AD> adList;	// 广告列表
    private List<PostData> postList;	//帖子列表
    
	public String getAck() {
		return ack;
	}
	public void setAck(String ack) {
		this.ack = ack;
	}
	public String getSysTime() {
		return sysTime;
	}
	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}
	public String getWarned() {
		return warned;
	}
	public void setWarned(String warned) {
		this.warned = warned;
	}
	public List<AD> getAdList() {
		return adList;
	}
	public void setAdList(List<AD> adList) {
		this.adList = adList;
	}
	public List<PostData> getPostList() {
		return postList;
	}
	public void setPostList(List<PostData> postList) {
		this.postList = postList;
	}
	/**
	 * Builds the text from each field, so both lists print through their own toString.
	 */
	@Override
	public String toString() {
		return "BBSData [avk=" + ack + ", sysTime=" + sysTime + ", warned="
				+ warned + ", adList=" + adList + ", postList=" + postList
				+ "]";
	}
	
	

}
