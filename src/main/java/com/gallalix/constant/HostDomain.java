package com.gallalix.constant;

interface HostDomain {
	String xmpp_host = "im.chat.example";
	int xmpp_port = 5222;
	
	
	String xmpp_service_name = "im.chat.example";
}
