// Stand-in for the maker's customised XMPP client (which can't be had): a connection over a plain
// TCP socket to the ConnectionConfiguration's host and port, one stanza a line (see
// PacketParserUtils). login() authenticates with a jabber:iq:auth request. A reader thread turns
// each received line into a packet and hands it to the collectors and the listeners whose filters
// accept it; a packet that none accepts is kept for the next listener added that does, so nothing
// is lost between login and the registration of the listeners. When the server ends the session
// (<stream-error>conflict</stream-error> for a newer login of the account) or the socket fails,
// the connection listeners get connectionClosedOnError.
package org.jivesoftware.smack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;

public class XMPPConnection {
	/** At most this many packets that no one accepted wait for a listener. */
	private static final int UNCLAIMED_MAX = 100;

	private final ConnectionConfiguration config;
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final Map<PacketListener, PacketFilter> listeners = new LinkedHashMap<PacketListener, PacketFilter>();
	private final List<PacketCollector> collectors = new ArrayList<PacketCollector>();
	private final LinkedList<Packet> unclaimed = new LinkedList<Packet>();
	private Socket socket;
	private Writer writer;
	private volatile boolean connected;
	private volatile boolean authenticated;

	public XMPPConnection(ConnectionConfiguration config) {
		this.config = config;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void connect() throws XMPPException {
		final Socket s;
		final BufferedReader in;
		try {
			s = new Socket(config.getHost(), config.getPort());
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new XMPPException("XMPPError connecting to " + config.getHost() + ":" + config.getPort(), e);
		}
		socket = s;
		connected = true;
		Thread reader = new Thread("XMPP reader " + config.getHost()) {
			@Override
			public void run() {
				read(s, in);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void login(String username, final String password, final String resource) throws XMPPException {
		final StringBuilder query = new StringBuilder("<query xmlns=\"jabber:iq:auth\">");
		Packet.element(query, "username", username);
		Packet.element(query, "password", password);
		Packet.element(query, "resource", resource);
		query.append("</query>");
		IQ auth = new IQ() {
			@Override
			public String getChildElementXML() {
				return query.toString();
			}
		};
		auth.setType(IQ.Type.SET);
		auth.setTo(config.getServiceName());
		getReply(auth);
		authenticated = true;
	}

	/** Sends the request and gives the server's result; throws on an error reply or no reply in time. */
	public IQ getReply(IQ request) throws XMPPException {
		PacketCollector collector = createPacketCollector(new PacketIDFilter(request.getPacketID()));
		sendPacket(request);
		IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (reply == null) {
			throw new XMPPException("No response from the server.");
		}
		if (reply.getType() == IQ.Type.ERROR) {
			throw new XMPPException(reply.getError());
		}
		return reply;
	}

	public void sendPacket(Packet packet) {
		if (!connected) {
			throw new IllegalStateException("Not connected to server.");
		}
		try {
			synchronized (writer) {
				writer.write(packet.toXML() + "\n");
				writer.flush();
			}
		} catch (IOException e) {
			// The reader sees the broken socket and tells the connection listeners.
			e.printStackTrace();
		}
	}

	public void disconnect() {
		if (!connected) {
			return;
		}
		connected = false;
		authenticated = false;
		close();
		for (ConnectionListener listener : connectionListeners) {
			listener.connectionClosed();
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		List<Packet> replay = new ArrayList<Packet>();
		synchronized (listeners) {
			listeners.put(listener, filter);
			for (Iterator<Packet> it = unclaimed.iterator(); it.hasNext();) {
				Packet packet = it.next();
				if (filter == null || filter.accept(packet)) {
					replay.add(packet);
					it.remove();
				}
			}
		}
		for (Packet packet : replay) {
			listener.processPacket(packet);
		}
	}

	public void removePacketListener(PacketListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public PacketCollector createPacketCollector(PacketFilter filter) {
		PacketCollector collector = new PacketCollector(this, filter);
		synchronized (listeners) {
			collectors.add(collector);
		}
		return collector;
	}

	void removeCollector(PacketCollector collector) {
		synchronized (listeners) {
			collectors.remove(collector);
		}
	}

	private void read(Socket s, BufferedReader in) {
		String streamError = null;
		Exception failure = null;
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("<stream-error")) {
					streamError = "stream:error (" + PacketParserUtils.parseXML(line).getTextContent() + ")";
				} else if (!line.isEmpty()) {
					Packet packet = PacketParserUtils.parsePacket(line);
					if (packet != null) {
						dispatch(packet);
					}
				}
			}
		} catch (Exception e) {
			failure = e;
		}
		if (!connected || socket != s) {
			return; // closed by disconnect()
		}
		connected = false;
		authenticated = false;
		close();
		XMPPException error;
		if (streamError != null) {
			error = new XMPPException(streamError);
		} else if (failure != null) {
			error = new XMPPException(String.valueOf(failure.getMessage()), failure);
		} else {
			error = new XMPPException("Connection closed by the server.");
		}
		for (ConnectionListener listener : connectionListeners) {
			listener.connectionClosedOnError(error);
		}
	}

	private void dispatch(Packet packet) {
		List<PacketListener> targets = new ArrayList<PacketListener>();
		boolean collected = false;
		synchronized (listeners) {
			for (PacketCollector collector : collectors) {
				collected |= collector.collect(packet);
			}
			for (Map.Entry<PacketListener, PacketFilter> e : listeners.entrySet()) {
				if (e.getValue() == null || e.getValue().accept(packet)) {
					targets.add(e.getKey());
				}
			}
			if (targets.isEmpty() && !collected) {
				unclaimed.add(packet);
				if (unclaimed.size() > UNCLAIMED_MAX) {
					unclaimed.removeFirst();
				}
			}
		}
		for (PacketListener listener : targets) {
			try {
				listener.processPacket(packet);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
