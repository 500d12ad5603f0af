// Stand-in for the maker's customised XMPP client (which can't be had): picks the packets that a
// listener or collector gets.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public interface PacketFilter {
	boolean accept(Packet packet);
}
