// Stand-in for the maker's customised XMPP client (which can't be had): a chat room. Sending the
// configuration form creates the room on the chat server; the reply names the room and gives the
// notice for the members (noticecontent, such as "邀请了A,B加入群").
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.Form;
import org.w3c.dom.Element;

public class MultiUserChat {
	private final XMPPConnection connection;
	private final String room;
	public String noticecontent = "";

	public MultiUserChat(XMPPConnection connection, String room) {
		this.connection = connection;
		this.room = room;
	}

	/** Creates the room with the form's answers; gives the room's address. */
	public String sendConfigurationForm(final Form form) throws XMPPException {
		IQ request = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"http://jabber.org/protocol/muc#owner\">" + form.toXML() + "</query>";
			}
		};
		request.setTo(room);
		request.setType(IQ.Type.SET);
		IQ reply = connection.getReply(request);
		try {
			Element query = PacketParserUtils.parseXML(reply.getChildElementXML());
			String notice = PacketParserUtils.text(query, "noticecontent");
			noticecontent = notice == null ? "" : notice;
			return query.getAttribute("room");
		} catch (Exception e) {
			throw new XMPPException("Bad reply from the server.", e);
		}
	}
}
