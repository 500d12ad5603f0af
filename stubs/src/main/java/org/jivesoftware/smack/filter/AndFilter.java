// Stand-in for the maker's customised XMPP client (which can't be had): accepts a packet that all
// its filters accept.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class AndFilter implements PacketFilter {
	private final PacketFilter[] filters;

	public AndFilter(PacketFilter... filters) {
		this.filters = filters;
	}

	public boolean accept(Packet packet) {
		for (PacketFilter filter : filters) {
			if (!filter.accept(packet)) {
				return false;
			}
		}
		return true;
	}
}
