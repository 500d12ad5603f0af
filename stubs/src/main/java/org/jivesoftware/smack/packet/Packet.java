// Stand-in for the maker's customised XMPP client (which can't be had): a stanza, written as one
// XML line (see PacketParserUtils), with its id, addresses, error and extensions.
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.util.PacketParserUtils;

public abstract class Packet {
	private static final String PREFIX = Integer.toString(new Random().nextInt(0x1000000), 36) + "-";
	private static final AtomicLong nextId = new AtomicLong();

	private String packetID;
	private String to;
	private String from;
	private XMPPError error;
	private final List<PacketExtension> extensions = new ArrayList<PacketExtension>();

	/** The id, made when the packet has none yet, so that a reply can be matched to it. */
	public String getPacketID() {
		if (packetID == null) {
			packetID = PREFIX + nextId.incrementAndGet();
		}
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public XMPPError getError() {
		return error;
	}

	public void setError(XMPPError error) {
		this.error = error;
	}

	public void addExtension(PacketExtension extension) {
		extensions.add(extension);
	}

	/** The stanza as one line of XML. */
	public abstract String toXML();

	/** The opening tag with the id, the addresses and the type (left out when null). */
	protected String openTag(String name, String type) {
		StringBuilder xml = new StringBuilder("<").append(name);
		attribute(xml, "id", getPacketID());
		attribute(xml, "to", to);
		attribute(xml, "from", from);
		attribute(xml, "type", type);
		return xml.append('>').toString();
	}

	/** The extensions, which end each stanza's content. */
	protected String extensionsXML() {
		StringBuilder xml = new StringBuilder();
		for (PacketExtension extension : extensions) {
			xml.append(extension.toXML());
		}
		return xml.toString();
	}

	/** Appends name="value" when the value is not null. */
	public static void attribute(StringBuilder xml, String name, String value) {
		if (value != null) {
			xml.append(' ').append(name).append("=\"").append(PacketParserUtils.escape(value)).append('"');
		}
	}

	/** Appends &lt;name&gt;text&lt;/name&gt; when the text is not null. */
	public static void element(StringBuilder xml, String name, String text) {
		if (text != null) {
			xml.append('<').append(name).append('>').append(PacketParserUtils.escape(text)).append("</")
					.append(name).append('>');
		}
	}
}
