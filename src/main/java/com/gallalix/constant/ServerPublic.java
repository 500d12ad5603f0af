/*
 * HTTP base URL, overridable by system property; the error-report endpoint is appended to it.
 */
package com.gallalix.constant;

interface ServerPublic extends HostDomain {
	
	String baseUrl = System.getProperty("gallalix.baseUrl", "http://mobile.chat.example:8081/automobile/1.2/");
	String Url_getErrInfo = baseUrl + "postErrInfo";

}
