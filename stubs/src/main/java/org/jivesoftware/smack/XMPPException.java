// Stand-in for the maker's customised XMPP client (which can't be had): a failed request or a
// connection closed on error; a server's error reply gives its message.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.XMPPError;

public class XMPPException extends Exception {
	public XMPPException(String message) {
		super(message);
	}

	public XMPPException(String message, Throwable wrapped) {
		super(message, wrapped);
	}

	public XMPPException(XMPPError error) {
		super(error.toString());
	}

	public Throwable getWrappedThrowable() {
		return getCause();
	}
}
