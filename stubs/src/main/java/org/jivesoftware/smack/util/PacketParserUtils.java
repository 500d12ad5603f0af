// Stand-in for the maker's customised XMPP client (which can't be had): the wire format. Each
// stanza is one line of XML (text escaped, line breaks as character references): <message>,
// <presence> or <iq> with id, to, from and type attributes, the fields as child elements
// (<body>, <nickName>...), and an error as <error code="...">condition</error>.
package org.jivesoftware.smack.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PacketParserUtils {
	/** An IQ that no provider reads: its content is the XML inside the iq element, as it came. */
	public static class UnparsedResultIQ extends IQ {
		private final String content;

		public UnparsedResultIQ(String content) {
			this.content = content;
		}

		@Override
		public String getChildElementXML() {
			return content;
		}
	}

	public static Element parseXML(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/** The packet of one received line; null for an element that is no stanza. */
	public static Packet parsePacket(String line) throws Exception {
		Element e = parseXML(line);
		String type = e.getAttribute("type");
		Packet packet;
		if ("message".equals(e.getLocalName())) {
			Message message = new Message();
			if (!type.isEmpty()) {
				message.setType(Message.Type.valueOf(type));
			}
			message.setBody(text(e, "body"));
			message.setNickName(text(e, "nickName"));
			message.setHeadUrl(text(e, "headUrl"));
			message.setRoomName(text(e, "roomName"));
			message.setRoomUrl(text(e, "roomUrl"));
			message.setMsginfoType(text(e, "msginfoType"));
			message.setFromJid(text(e, "fromJid"));
			packet = message;
		} else if ("presence".equals(e.getLocalName())) {
			Presence presence = new Presence(type.isEmpty() ? Presence.Type.available : Presence.Type.valueOf(type));
			presence.setNickname(text(e, "nickname"));
			presence.setHeadimg(text(e, "headimg"));
			presence.setRoomname(text(e, "roomname"));
			packet = presence;
		} else if ("iq".equals(e.getLocalName())) {
			Element child = null;
			for (Node n = e.getFirstChild(); n != null && child == null; n = n.getNextSibling()) {
				if (n instanceof Element && !"error".equals(n.getLocalName())) {
					child = (Element) n;
				}
			}
			Object provider = child == null ? null
					: ProviderManager.getInstance().getIQProvider(child.getLocalName(), child.getNamespaceURI());
			IQ iq;
			if (provider instanceof IQProvider) {
				iq = ((IQProvider) provider).parseIQ(child);
			} else {
				int start = line.indexOf('>') + 1;
				int end = line.lastIndexOf("</iq>");
				iq = new UnparsedResultIQ(end >= start ? line.substring(start, end) : "");
			}
			iq.setType(IQ.Type.valueOf(type.toUpperCase()));
			packet = iq;
		} else {
			return null;
		}
		packet.setPacketID(attribute(e, "id"));
		packet.setTo(attribute(e, "to"));
		packet.setFrom(attribute(e, "from"));
		Element error = child(e, "error");
		if (error != null) {
			packet.setError(new XMPPError(Integer.parseInt(error.getAttribute("code")), error.getTextContent()));
		}
		return packet;
	}

	/** The first child element with that name; null when there is none. */
	public static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The text of the first child element with that name; null when there is none. */
	public static String text(Element e, String name) {
		Element child = child(e, name);
		return child == null ? null : child.getTextContent();
	}

	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** The text as XML content or attribute value on one line; characters XML can't hold are left out. */
	public static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			case '\n': out.append("&#10;"); break;
			case '\r': out.append("&#13;"); break;
			case '\t': out.append("&#9;"); break;
			default:
				if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
					out.append(c);
				}
			}
		}
		return out.toString();
	}
}
