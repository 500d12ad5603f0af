/*
 * Turns a Smack chat Message into a plain record. parseFrom keeps only the bare addresses of
 * sender and receiver, decodes the body through Utils.decodeText, and copies the packet id and
 * nickname. fromAllJid, toJid, roomName and roomUrl are not filled by it and stay null unless set
 * directly.
 */
package com.gallalix.model;

import com.gallalix.utils.Utils;

import org.jivesoftware.smack.packet.Message;

public class TigMessageEntity {

	private String fromAllJid;
	private String fromNickname;
	private String toJid;
	private String roomName;
	private String roomUrl;
	private String packetId;
	private String sender;
	private String receiver;
	private String content;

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

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns null when message, from, to or bodies is null; from "user@host/res" it keeps
	 * "user@host", and an address without '/' is kept whole.
	 */
	public static TigMessageEntity parseFrom(Message message) {
		TigMessageEntity entity = null;
		if (message != null && message.getFrom() != null
				&& message.getTo() != null && message.getBodies() != null) {
			// split takes a regex, but '/' is not special in one, so it splits literally; element
			// 0 exists even when no '/' occurs.
			String sender = message.getFrom().split("/")[0];
			String receiver = message.getTo().split("/")[0];

			// content holds the decoded text rather than the raw body.
			String content = Utils.decodeText(message.getBody());
			String packetId = message.getPacketID();
			String fromNickname = message.getNickName();
			entity = new TigMessageEntity();
			entity.setPacketId(packetId);
			entity.setReceiver(receiver);
			entity.setSender(sender);
			entity.setContent(content);
			entity.setFromNickname(fromNickname);
		}
		return entity;
	}

}
