// Stand-in for the maker's customised XMPP client (which can't be had): how long a request waits
// for the server's reply.
package org.jivesoftware.smack;

public final class SmackConfiguration {
	private static int packetReplyTimeout = 5000;

	private SmackConfiguration() {
	}

	public static int getPacketReplyTimeout() {
		return packetReplyTimeout;
	}

	public static void setPacketReplyTimeout(int timeout) {
		packetReplyTimeout = timeout;
	}

	/** Accepted; this client pings only when its caller sends a Ping. */
	public static void setDefaultPingInterval(int seconds) {
	}
}
