// Stand-in for the maker's customised XMPP client (which can't be had): accepts a packet from the
// address; an address without a resource matches every resource of it.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class FromMatchesFilter implements PacketFilter {
	private final String address;

	public FromMatchesFilter(String address) {
		this.address = address.toLowerCase();
	}

	public boolean accept(Packet packet) {
		String from = packet.getFrom();
		if (from == null) {
			return false;
		}
		from = from.toLowerCase();
		if (address.indexOf('/') < 0 && from.indexOf('/') >= 0) {
			from = from.substring(0, from.indexOf('/'));
		}
		return from.equals(address);
	}
}
