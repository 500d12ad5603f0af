// Stand-in for the maker's customised XMPP client (which can't be had): the request for a
// delivery receipt that a sent message carries.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;

public class DeliveryReceiptRequest implements PacketExtension {
	public String toXML() {
		return "<request xmlns=\"urn:xmpp:receipts\"/>";
	}

	public static class Provider {
	}
}
