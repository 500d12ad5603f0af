// Stand-in for the maker's customised XMPP client (which can't be had): reads the child element
// of a received IQ into its packet.
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.w3c.dom.Element;

public interface IQProvider {
	IQ parseIQ(Element child);
}
