// Stand-in for the maker's customised XMPP client (which can't be had): a presence, with the
// maker's fields for the nickname, head image and room name sent when leaving a room.
package org.jivesoftware.smack.packet;

public class Presence extends Packet {
	public enum Type {
		available, unavailable
	}

	private final Type type;
	private String nickname;
	private String headimg;
	private String roomname;

	public Presence(Type type) {
		this.type = type;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder(openTag("presence", type == Type.available ? null : type.name()));
		element(xml, "nickname", nickname);
		element(xml, "headimg", headimg);
		element(xml, "roomname", roomname);
		return xml.append(extensionsXML()).append("</presence>").toString();
	}
}
