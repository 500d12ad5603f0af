// Stand-in for the maker's customised XMPP client (which can't be had): registered for disco#info
// replies, which the chat server stand-in doesn't send; such a reply stays unparsed.
package org.jivesoftware.smackx.provider;

public class DiscoverInfoProvider {
}
