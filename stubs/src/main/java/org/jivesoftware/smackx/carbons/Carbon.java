// Stand-in for the maker's customised XMPP client (which can't be had): message carbons, whose
// provider is registered and which this client doesn't read (see ProviderManager).
package org.jivesoftware.smackx.carbons;

public class Carbon {
	public static class Provider {
	}
}
