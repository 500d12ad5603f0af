// Stand-in for the maker's customised XMPP client (which can't be had): reads a received ping.
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.w3c.dom.Element;

public class PingProvider implements IQProvider {
	public IQ parseIQ(Element child) {
		return new Ping();
	}
}
