// Stand-in for the maker's customised XMPP client (which can't be had): a room administration
// request (muc#admin); an item whose affiliation is "none" takes its jid out of the room. Items
// carry the maker's room name and head image.
package org.jivesoftware.smackx.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MUCAdmin extends IQ {
	private final List<Item> items = new ArrayList<Item>();

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder xml = new StringBuilder("<query xmlns=\"http://jabber.org/protocol/muc#admin\">");
		for (Item item : items) {
			xml.append("<item");
			Packet.attribute(xml, "affiliation", item.affiliation);
			Packet.attribute(xml, "role", item.role);
			Packet.attribute(xml, "jid", item.jid);
			Packet.attribute(xml, "nick", item.nick);
			Packet.attribute(xml, "roomName", item.roomName);
			Packet.attribute(xml, "headImg", item.headImg);
			xml.append('>');
			Packet.element(xml, "reason", item.reason);
			xml.append("</item>");
		}
		return xml.append("</query>").toString();
	}

	public static class Item {
		private final String affiliation;
		private final String role;
		private String jid;
		private String nick;
		private String reason;
		private String roomName;
		private String headImg;

		public Item(String affiliation, String role) {
			this.affiliation = affiliation;
			this.role = role;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public void setHeadImg(String headImg) {
			this.headImg = headImg;
		}
	}
}
