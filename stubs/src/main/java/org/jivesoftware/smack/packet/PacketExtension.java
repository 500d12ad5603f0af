// Stand-in for the maker's customised XMPP client (which can't be had): an extension that a
// packet carries, written inside its stanza.
package org.jivesoftware.smack.packet;

public interface PacketExtension {
	String toXML();
}
