// Stand-in for the maker's customised XMPP client (which can't be had): a request or its reply,
// whose content each kind of IQ writes.
package org.jivesoftware.smack.packet;

public abstract class IQ extends Packet {
	public enum Type {
		GET, SET, RESULT, ERROR
	}

	private Type type = Type.GET;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/** The XML inside the iq element. */
	public abstract String getChildElementXML();

	@Override
	public String toXML() {
		String child = getChildElementXML();
		return openTag("iq", type.name().toLowerCase()) + (child == null ? "" : child) + extensionsXML() + "</iq>";
	}
}
