/*
 * Pairs an ack string with a PostData payload; unlike Order or TaskInfo, it does not implement
 * Serializable.
 */
package com.gallalix.model;

public class PostInfo {
	private String ack;
	private PostData postInfo;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public PostData getPostInfo() {
		return postInfo;
	}

	public void setPostInfo(PostData postInfo) {
		this.postInfo = postInfo;
	}

}
