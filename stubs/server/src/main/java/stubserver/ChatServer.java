// Part of the stand-in for the app's backend: its chat server (the maker's XMPP server with its own
// extensions, which can't be had here), on a plain TCP socket, one XML stanza a line (the format of
// the client in stubs/src/main/java/org/jivesoftware). Accounts are the backend's users (account =
// userId, password = userPwd). It routes messages between users, keeps rooms and their members in
// the State (tables "rooms" and "roomMembers") and reflects a room's group messages to its other
// members, answers ping, closes an older session of an account with a conflict error, and pushes
// ModifyPackets (push). A stanza for a user without an available session is kept and sent when the
// user next comes online. Every domain the app names (im.chat.example, im.messaging.example...)
// is the same server here: a jid's domain only tells a room ("muc." ...) from a user.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ChatServer {
	static final String DOMAIN = "im.messaging.example";
	private static final String AUTH = "jabber:iq:auth";
	private static final String PING = "urn:xmpp:ping";
	private static final String UNIQUE = "http://jabber.org/protocol/muc#unique";
	private static final String MUC_OWNER = "http://jabber.org/protocol/muc#owner";
	private static final String MUC_ADMIN = "http://jabber.org/protocol/muc#admin";
	private static final String MUC_USER = "http://jabber.org/protocol/muc#user";

	private final State state;
	/** The signed-in session of each userId; guarded, like everything here, by the state's lock. */
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, List<String>> held = new HashMap<String, List<String>>();
	private ServerSocket listener;
	private long pushes;

	public ChatServer(State state) {
		this.state = state;
	}

	public ChatServer start(int port) throws IOException {
		final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		listener = socket;
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Thread session = new Thread(new Session(socket.accept()), "chat session");
					session.setDaemon(true);
					session.start();
				}
			} catch (IOException e) {
				// stopped
			}
		}, "chat server");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() {
		if (listener == null) {
			return;
		}
		try {
			listener.close();
		} catch (IOException e) {
			// already closed
		}
		listener = null;
		synchronized (state) {
			for (Session s : new ArrayList<Session>(sessions.values())) {
				s.close();
			}
			sessions.clear();
		}
	}

	/**
	 * Pushes a ModifyPacket to the user: each key with its value, a number as an int and anything
	 * else as text (a Map or List as JSON), such as {"newWalletInfo": 1}.
	 */
	public void push(String userId, Map<String, Object> modify) {
		synchronized (state) {
			StringBuilder xml = new StringBuilder("<iq type=\"result\" id=\"push-" + (++pushes) + "\">");
			xml.append("<query xmlns=\"jabber:iq:modify\">");
			for (Map.Entry<String, Object> e : modify.entrySet()) {
				Object v = e.getValue();
				boolean number = v instanceof Number;
				String text = number ? String.valueOf(((Number) v).intValue())
						: v instanceof Map || v instanceof Collection ? Json.write(v) : String.valueOf(v);
				xml.append("<item name=\"").append(escape(e.getKey())).append("\" type=\"")
						.append(number ? "int" : "string").append("\">").append(escape(text)).append("</item>");
			}
			deliver(userId, xml.append("</query></iq>").toString());
		}
	}

	/** Sends the line to the user's available session, or keeps it until the user comes online. */
	private void deliver(String userId, String line) {
		Session target = sessions.get(userId);
		if (target != null && target.available) {
			target.send(line);
		} else {
			held.computeIfAbsent(userId, k -> new ArrayList<String>()).add(line);
		}
	}

	private class Session implements Runnable {
		private final Socket socket;
		private final Writer out;
		String userId;
		String resource;
		boolean available;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				String line;
				while ((line = in.readLine()) != null) {
					if (!line.isEmpty()) {
						Element stanza = factory.newDocumentBuilder().parse(new InputSource(new StringReader(line)))
								.getDocumentElement();
						synchronized (state) {
							handle(this, stanza);
						}
					}
				}
			} catch (Exception e) {
				if (!socket.isClosed()) {
					System.out.println("chat: session of " + userId + " ended: " + e);
				}
			} finally {
				synchronized (state) {
					if (userId != null) {
						sessions.remove(userId, this);
					}
				}
				close();
			}
		}

		String jid() {
			return userId + "@" + DOMAIN + "/" + resource;
		}

		void send(String line) {
			try {
				synchronized (out) {
					out.write(line + "\n");
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		/** Ends the output after what was sent; the client then closes the connection. */
		void end() {
			try {
				socket.shutdownOutput();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void handle(Session s, Element stanza) {
		String name = stanza.getLocalName();
		Element child = firstChild(stanza);
		String ns = child == null ? "" : child.getNamespaceURI();
		if (s.userId == null) {
			if ("iq".equals(name) && AUTH.equals(ns)) {
				login(s, stanza, child);
			} else if ("iq".equals(name)) {
				s.send(reply(stanza, s, "error", error(401, "not-authorized")));
			}
		} else if ("message".equals(name)) {
			message(s, stanza);
		} else if ("presence".equals(name)) {
			presence(s, stanza);
		} else if ("iq".equals(name) && List.of("get", "set").contains(stanza.getAttribute("type"))) {
			if (PING.equals(ns)) {
				s.send(reply(stanza, s, "result", ""));
			} else if (UNIQUE.equals(ns)) {
				s.send(reply(stanza, s, "result", state.newId()));
			} else if (MUC_OWNER.equals(ns)) {
				createRoom(s, stanza, child);
			} else if (MUC_ADMIN.equals(ns)) {
				administer(s, stanza, child);
			} else {
				s.send(reply(stanza, s, "error", error(501, "feature-not-implemented")));
			}
		}
	}

	private void login(Session s, Element iq, Element query) {
		String account = text(query, "username");
		String password = text(query, "password");
		Map<String, Object> user = state.find("users", "userId", account);
		if (user == null || password == null || !password.equals(user.get("userPwd"))) {
			s.send(reply(iq, s, "error", error(401, "not-authorized")));
			return;
		}
		String resource = text(query, "resource");
		s.userId = account;
		s.resource = resource == null || resource.isEmpty() ? "phone" : resource;
		Session older = sessions.put(account, s);
		if (older != null) {
			older.userId = null;
			older.available = false;
			older.send("<stream-error>conflict</stream-error>");
			older.end();
		}
		s.send(reply(iq, s, "result", ""));
	}

	private void message(Session s, Element message) {
		String to = message.getAttribute("to");
		if (!isRoom(to)) {
			String target = local(to);
			if (state.find("users", "userId", target) == null) {
				s.send(reply(message, s, "error", error(404, "item-not-found")));
				return;
			}
			message.setAttribute("from", s.userId + "@" + domain(to) + "/" + s.resource);
			deliver(target, xml(message));
			return;
		}
		String roomId = local(to);
		Element invite = child(child(message, "x", MUC_USER), "invite", MUC_USER);
		if (state.find("rooms", "roomId", roomId) == null) {
			s.send(reply(message, s, "error", error(404, "item-not-found")));
		} else if (!members(roomId).contains(s.userId)) {
			s.send(reply(message, s, "error", error(403, "forbidden")));
		} else if (invite != null) {
			addMembers(roomId, invite.getAttribute("to"));
			s.send(reply(message, s, "normal", ""));
		} else if ("groupchat".equals(message.getAttribute("type"))) {
			message.setAttribute("from", bare(to) + "/" + s.userId);
			for (String member : members(roomId)) {
				if (!member.equals(s.userId)) {
					message.setAttribute("to", member + "@" + DOMAIN);
					deliver(member, xml(message));
				}
			}
		}
	}

	private void presence(Session s, Element presence) {
		String to = presence.getAttribute("to");
		boolean unavailable = "unavailable".equals(presence.getAttribute("type"));
		if (to.isEmpty()) {
			s.available = !unavailable;
			List<String> lines = s.available ? held.remove(s.userId) : null;
			if (lines != null) {
				for (String line : lines) {
					s.send(line);
				}
			}
		} else if (unavailable && isRoom(to)) {
			removeMember(local(to), s.userId);
		}
	}

	/** Creates the room that the configuration form describes, its sender first among its members. */
	private void createRoom(Session s, Element iq, Element query) {
		String to = iq.getAttribute("to");
		String roomId = local(to);
		Element form = child(query, "x", "jabber:x:data");
		if (form == null) {
			s.send(reply(iq, s, "error", error(400, "bad-request")));
			return;
		}
		if (state.find("rooms", "roomId", roomId) != null) {
			s.send(reply(iq, s, "error", error(409, "conflict")));
			return;
		}
		Map<String, Object> room = new LinkedHashMap<String, Object>();
		room.put("roomId", roomId);
		String jids = "";
		for (Node n = form.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String var = ((Element) n).getAttribute("var");
				String value = text((Element) n, "value");
				if ("muc#roomconfig_jids".equals(var)) {
					jids = value;
				} else {
					// muc#roomconfig_roomname is kept as "roomname", and so on.
					room.put(var.substring(var.indexOf('_') + 1), value == null ? "" : value);
				}
			}
		}
		room.put("ownerId", s.userId);
		room.put("createTime", System.currentTimeMillis() / 1000);
		state.insert("rooms", room);
		addMembers(roomId, s.userId);
		List<String> names = new ArrayList<String>();
		for (String id : addMembers(roomId, jids)) {
			Map<String, Object> user = state.find("users", "userId", id);
			Object nick = user.get("nickName");
			names.add(nick == null || "".equals(nick) ? "id" + id : nick.toString());
		}
		String notice = names.isEmpty() ? "" : "邀请了" + String.join(",", names) + "加入群";
		s.send(reply(iq, s, "result", "<query xmlns=\"" + MUC_OWNER + "\" room=\"" + escape(bare(to))
				+ "\"><noticecontent>" + escape(notice) + "</noticecontent></query>"));
	}

	/** Takes the items whose affiliation or role is "none" out of the room. */
	private void administer(Session s, Element iq, Element query) {
		String roomId = local(iq.getAttribute("to"));
		if (state.find("rooms", "roomId", roomId) == null) {
			s.send(reply(iq, s, "error", error(404, "item-not-found")));
			return;
		}
		if (!members(roomId).contains(s.userId)) {
			s.send(reply(iq, s, "error", error(403, "forbidden")));
			return;
		}
		for (Node n = query.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element item = (Element) n;
				if ("none".equals(item.getAttribute("affiliation")) || "none".equals(item.getAttribute("role"))) {
					removeMember(roomId, local(item.getAttribute("jid")));
				}
			}
		}
		s.send(reply(iq, s, "result", ""));
	}

	private List<String> members(String roomId) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> row : state.findAll("roomMembers", "roomId", roomId)) {
			ids.add(row.get("userId").toString());
		}
		return ids;
	}

	/** Adds the users of the comma-separated jids who aren't members yet; gives their ids. */
	private List<String> addMembers(String roomId, String jids) {
		List<String> added = new ArrayList<String>();
		List<String> members = members(roomId);
		for (String jid : jids.split(",")) {
			String id = local(jid.trim());
			if (!id.isEmpty() && !members.contains(id) && !added.contains(id)
					&& state.find("users", "userId", id) != null) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("roomId", roomId);
				row.put("userId", id);
				row.put("joinTime", System.currentTimeMillis() / 1000);
				state.insert("roomMembers", row);
				added.add(id);
			}
		}
		return added;
	}

	private void removeMember(String roomId, String userId) {
		state.table("roomMembers").removeIf(r -> roomId.equals(String.valueOf(r.get("roomId")))
				&& userId.equals(String.valueOf(r.get("userId"))));
	}

	/** A reply to the stanza from the address it was sent to. */
	private static String reply(Element request, Session s, String type, String content) {
		String name = request.getLocalName();
		StringBuilder xml = new StringBuilder("<").append(name).append(" type=\"").append(type).append('"');
		for (String[] a : new String[][] {{"id", request.getAttribute("id")}, {"from", request.getAttribute("to")},
				{"to", s.userId == null ? "" : s.jid()}}) {
			if (!a[1].isEmpty()) {
				xml.append(' ').append(a[0]).append("=\"").append(escape(a[1])).append('"');
			}
		}
		return xml.append('>').append(content).append("</").append(name).append('>').toString();
	}

	private static String error(int code, String condition) {
		return "<error code=\"" + code + "\">" + condition + "</error>";
	}

	private static boolean isRoom(String jid) {
		return domain(jid).startsWith("muc.");
	}

	/** The part before the "@" (a user's or room's id). */
	private static String local(String jid) {
		int at = jid.indexOf('@');
		return at < 0 ? bare(jid) : jid.substring(0, at);
	}

	private static String domain(String jid) {
		String b = bare(jid);
		return b.substring(b.indexOf('@') + 1);
	}

	private static String bare(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	private static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && !"error".equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element child(Element e, String name) {
		return child(e, name, null);
	}

	/** The first child element with the name (and the namespace, when given); null when none. */
	private static Element child(Element e, String name, String ns) {
		if (e == null) {
			return null;
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName()) && (ns == null || ns.equals(n.getNamespaceURI()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? null : c.getTextContent();
	}

	/** The node as one line of XML. */
	private static String xml(Node n) {
		if (!(n instanceof Element)) {
			return n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE
					? escape(n.getNodeValue()) : "";
		}
		Element e = (Element) n;
		StringBuilder out = new StringBuilder("<").append(e.getTagName());
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			out.append(' ').append(a.getNodeName()).append("=\"").append(escape(a.getNodeValue())).append('"');
		}
		out.append('>');
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			out.append(xml(c));
		}
		return out.append("</").append(e.getTagName()).append('>').toString();
	}

	/** The text as XML content or attribute value on one line. */
	static String escape(String text) {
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
