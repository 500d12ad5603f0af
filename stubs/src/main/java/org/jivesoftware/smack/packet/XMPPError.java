// Stand-in for the maker's customised XMPP client (which can't be had): the error of a server's
// reply, such as 403 forbidden or 404 item-not-found.
package org.jivesoftware.smack.packet;

public class XMPPError {
	private final int code;
	private final String condition;

	public XMPPError(int code, String condition) {
		this.code = code;
		this.condition = condition;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return condition + "(" + code + ")";
	}
}
