// Stand-in for the maker's customised XMPP client (which can't be had): the muc#user extension of
// a message to a room, here an invitation of members (comma-separated jids) into it.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class MUCUser implements PacketExtension {
	private Invite invite;

	public void setInvite(Invite invite) {
		this.invite = invite;
	}

	public String toXML() {
		StringBuilder xml = new StringBuilder("<x xmlns=\"http://jabber.org/protocol/muc#user\">");
		if (invite != null) {
			xml.append("<invite");
			Packet.attribute(xml, "to", invite.to);
			xml.append('>');
			Packet.element(xml, "reason", invite.reason);
			xml.append("</invite>");
		}
		return xml.append("</x>").toString();
	}

	public static class Invite {
		private String to;
		private String reason;

		public void setTo(String to) {
			this.to = to;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}
	}
}
