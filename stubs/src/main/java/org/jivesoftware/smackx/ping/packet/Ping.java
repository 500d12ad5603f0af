// Stand-in for the maker's customised XMPP client (which can't be had): a ping (urn:xmpp:ping),
// which the chat server answers with an empty result of the same id.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {
	@Override
	public String getChildElementXML() {
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
