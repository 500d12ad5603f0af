// Stand-in for the maker's customised XMPP client (which can't be had): gets each received packet
// that its filter accepts, on the connection's reader thread.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {
	void processPacket(Packet packet);
}
