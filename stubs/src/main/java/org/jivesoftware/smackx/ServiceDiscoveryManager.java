// Stand-in for the maker's customised XMPP client (which can't be had): asks the chat server's
// room service for a room id that no room has yet.
package org.jivesoftware.smackx;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.PacketParserUtils;

public class ServiceDiscoveryManager {
	private final XMPPConnection connection;

	private ServiceDiscoveryManager(XMPPConnection connection) {
		this.connection = connection;
	}

	public static ServiceDiscoveryManager getInstanceFor(XMPPConnection connection) {
		return new ServiceDiscoveryManager(connection);
	}

	/** The server's reply, whose content is the new id as text. */
	public PacketParserUtils.UnparsedResultIQ getUniqueId(String service) throws XMPPException {
		IQ request = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<unique xmlns=\"http://jabber.org/protocol/muc#unique\"/>";
			}
		};
		request.setTo(service);
		return (PacketParserUtils.UnparsedResultIQ) connection.getReply(request);
	}
}
