// Stand-in for the maker's customised XMPP client (which can't be had): accepts the packet with
// one id, such as the reply to a request.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class PacketIDFilter implements PacketFilter {
	private final String id;

	public PacketIDFilter(String id) {
		this.id = id;
	}

	public boolean accept(Packet packet) {
		return id.equals(packet.getPacketID());
	}
}
