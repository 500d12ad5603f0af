// Stand-in for the maker's customised XMPP client (which can't be had): the server's push of
// changed counts and notices (jabber:iq:modify), read by ModifyProvider into a map of Integer
// and String values.
package org.jivesoftware.smack.packet;

import java.util.Map;

import org.jivesoftware.smack.util.PacketParserUtils;

public class ModifyPacket extends IQ {
	private final Map<String, Object> modify;

	public ModifyPacket(Map<String, Object> modify) {
		this.modify = modify;
	}

	public Map<String, Object> getModify() {
		return modify;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder xml = new StringBuilder("<query xmlns=\"jabber:iq:modify\">");
		for (Map.Entry<String, Object> e : modify.entrySet()) {
			xml.append("<item");
			attribute(xml, "name", e.getKey());
			attribute(xml, "type", e.getValue() instanceof Integer ? "int" : "string");
			xml.append('>').append(PacketParserUtils.escape(String.valueOf(e.getValue()))).append("</item>");
		}
		return xml.append("</query>").toString();
	}

	@Override
	public String toString() {
		return "ModifyPacket" + modify;
	}
}
