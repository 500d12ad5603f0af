// Stand-in for the maker's customised XMPP client (which can't be had): told when a connection
// ends, by disconnect() or by an error (such as the server's conflict error for a newer login).
package org.jivesoftware.smack;

public interface ConnectionListener {
	void connectionClosed();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionFailed(Exception e);

	void reconnectionSuccessful();
}
