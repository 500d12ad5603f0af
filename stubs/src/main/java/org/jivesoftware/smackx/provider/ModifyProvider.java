// Stand-in for the maker's customised XMPP client (which can't be had): reads the server's push
// (<query xmlns="jabber:iq:modify"><item name="..." type="int|string">value</item>...</query>)
// into a ModifyPacket, int items as Integer and the others as String.
package org.jivesoftware.smackx.provider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.ModifyPacket;
import org.jivesoftware.smack.provider.IQProvider;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModifyProvider implements IQProvider {
	public IQ parseIQ(Element child) {
		Map<String, Object> modify = new LinkedHashMap<String, Object>();
		for (Node n = child.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element item = (Element) n;
				String value = item.getTextContent();
				boolean number = "int".equals(item.getAttribute("type"));
				modify.put(item.getAttribute("name"), number ? Integer.valueOf(value) : value);
			}
		}
		return new ModifyPacket(modify);
	}
}
