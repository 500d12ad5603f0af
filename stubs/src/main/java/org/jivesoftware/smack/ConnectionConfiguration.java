// Stand-in for the maker's customised XMPP client (which can't be had): where a connection goes.
// The chat server stand-in speaks plain XMPP-like lines over TCP, so the security, compression
// and reconnection settings are accepted and ignored.
package org.jivesoftware.smack;

public class ConnectionConfiguration {
	public enum SecurityMode {
		enabled
	}

	private final String host;
	private final int port;
	private final String serviceName;

	public ConnectionConfiguration(String host, int port, String serviceName) {
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setSASLAuthenticationEnabled(boolean enabled) {
	}

	public void setReconnectionAllowed(boolean allowed) {
	}

	public void setSendPresence(boolean send) {
	}

	public void setCompressionEnabled(boolean enabled) {
	}

	public void setTruststorePath(String path) {
	}

	public void setTruststorePassword(String password) {
	}

	public void setTruststoreType(String type) {
	}

	public void setSecurityMode(SecurityMode mode) {
	}
}
