// Stand-in for the maker's customised XMPP client (which can't be had): delivery receipts, whose
// provider is registered and which this client doesn't read (see ProviderManager).
package org.jivesoftware.smackx.receipts;

public class DeliveryReceipt {
	public static class Provider {
	}
}
