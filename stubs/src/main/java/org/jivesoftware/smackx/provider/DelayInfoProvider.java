// Stand-in for the maker's customised XMPP client (which can't be had): registered for delay
// stamps, which this client doesn't read (see ProviderManager).
package org.jivesoftware.smackx.provider;

public class DelayInfoProvider {
}
