package com.gallalix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/**
 * Starts the stand-in server in the test's own process, on the port of the gallalix.baseUrl
 * setting and its chat part on gallalix.xmppPort, so the app's calls reach it; a test inspects
 * its state through the Server returned.
 */
public final class TestServer {
	private static Server server;

	public static Server start() throws Exception {
		stop();
		int port = URI.create(System.getProperty("gallalix.baseUrl")).getPort();
		server = new Server().start(port);
		server.chat.start(Integer.getInteger("gallalix.xmppPort"));
		return server;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper until the condition holds or 10 s pass; gives the condition's value. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return true;
	}
}
