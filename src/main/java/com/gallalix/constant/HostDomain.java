/*
 * XMPP host and port, overridable by system properties; the service name is fixed.
 */
package com.gallalix.constant;

interface HostDomain {
	String xmpp_host = System.getProperty("gallalix.xmppHost", "im.chat.example");
	int xmpp_port = Integer.getInteger("gallalix.xmppPort", 5222);
	
	
	String xmpp_service_name = "im.chat.example";
}
