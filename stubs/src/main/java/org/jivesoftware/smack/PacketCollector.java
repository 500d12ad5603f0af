// Stand-in for the maker's customised XMPP client (which can't be had): queues the received
// packets that its filter accepts until the caller takes them.
package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class PacketCollector {
	private final XMPPConnection connection;
	private final PacketFilter filter;
	private final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();

	PacketCollector(XMPPConnection connection, PacketFilter filter) {
		this.connection = connection;
		this.filter = filter;
	}

	/** The next packet, waiting at most timeout ms; null when none came. */
	public Packet nextResult(long timeout) {
		try {
			return queue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public void cancel() {
		connection.removeCollector(this);
	}

	/** Keeps the packet when the filter accepts it; says whether it did. */
	boolean collect(Packet packet) {
		if (filter == null || filter.accept(packet)) {
			queue.add(packet);
			return true;
		}
		return false;
	}
}
