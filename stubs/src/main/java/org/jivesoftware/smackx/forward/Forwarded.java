// Stand-in for the maker's customised XMPP client (which can't be had): forwarded messages, whose
// provider is registered and which this client doesn't read (see ProviderManager).
package org.jivesoftware.smackx.forward;

public class Forwarded {
	public static class Provider {
	}
}
