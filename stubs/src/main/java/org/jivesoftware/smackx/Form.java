// Stand-in for the maker's customised XMPP client (which can't be had): a data form (jabber:x:data)
// filled with answers and sent as a submitted form.
package org.jivesoftware.smackx;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;

public class Form {
	private final Map<String, String> answers = new LinkedHashMap<String, String>();

	public void setAnswer(String variable, String value) {
		answers.put(variable, value);
	}

	/** The submitted form: each field with its value. */
	public String toXML() {
		StringBuilder xml = new StringBuilder("<x xmlns=\"jabber:x:data\" type=\"submit\">");
		for (Map.Entry<String, String> e : answers.entrySet()) {
			xml.append("<field");
			Packet.attribute(xml, "var", e.getKey());
			xml.append('>');
			Packet.element(xml, "value", e.getValue());
			xml.append("</field>");
		}
		return xml.append("</x>").toString();
	}
}
