// Stand-in for the maker's customised XMPP client (which can't be had): a chat or group chat
// message with the maker's fields for the sender's nickname and head image, the room's name and
// image, the kind of message and the sender's id.
package org.jivesoftware.smack.packet;

import java.util.Collections;
import java.util.List;

public class Message extends Packet {
	public enum Type {
		normal, chat, groupchat, error
	}

	private Type type = Type.normal;
	private String body;
	private String nickName;
	private String headUrl;
	private String roomName;
	private String roomUrl;
	private String msginfoType;
	private String fromJid;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** The bodies: none, or the one body. */
	public List<String> getBodies() {
		return body == null ? Collections.<String>emptyList() : Collections.singletonList(body);
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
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

	public String getMsginfoType() {
		return msginfoType;
	}

	public void setMsginfoType(String msginfoType) {
		this.msginfoType = msginfoType;
	}

	public String getFromJid() {
		return fromJid;
	}

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder(openTag("message", type.name()));
		element(xml, "body", body);
		element(xml, "nickName", nickName);
		element(xml, "headUrl", headUrl);
		element(xml, "roomName", roomName);
		element(xml, "roomUrl", roomUrl);
		element(xml, "msginfoType", msginfoType);
		element(xml, "fromJid", fromJid);
		return xml.append(extensionsXML()).append("</message>").toString();
	}
}
