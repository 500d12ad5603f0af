// Stand-in for the maker's customised XMPP client (which can't be had): the registered readers of
// IQ content. A received IQ whose child (element name, namespace) has an IQProvider is read by
// it; this client reads no extensions of received packets, so extension providers are accepted.
package org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderManager {
	private static final ProviderManager instance = new ProviderManager();
	private final Map<String, Object> iqProviders = new ConcurrentHashMap<String, Object>();

	public static ProviderManager getInstance() {
		return instance;
	}

	public void addIQProvider(String elementName, String namespace, Object provider) {
		iqProviders.put(elementName + " " + namespace, provider);
	}

	public Object getIQProvider(String elementName, String namespace) {
		return iqProviders.get(elementName + " " + namespace);
	}

	public void addExtensionProvider(String elementName, String namespace, Object provider) {
	}
}
