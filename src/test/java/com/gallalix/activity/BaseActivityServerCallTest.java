/*
 * Tests the app's form and multipart posting against a local com.sun.net.httpserver server that
 * listens on the port of the gallalix.baseUrl system property. The server records the path,
 * Content-Type and body of the latest request and answers every request with the same JSON ack.
 * The first test drives a screen's send button and pumps the main looper until the screen
 * finishes, then decodes the recorded form. The second calls NetUtil.post directly with a file,
 * then stops the server to get the failure result. Each test gets a new server from the @Before
 * method, which the @After method stops unless the test already did.
 */
package com.gallalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.NetUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

/** getDataFromServer / NetUtil.post against a recording HTTP server on the gallalix.baseUrl port. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityServerCallTest {

	/**
	 * Set to null by a test that stops the server itself, which is why stopServer checks for null.
	 */
	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, so volatile makes the
	 * writes visible. Each request overwrites all three, so they only ever describe the latest
	 * request.
	 */
	private volatile String path, contentType, body;

	@Before
	public void startServer() throws Exception {
		// Only the port of the configured base URL is used, and the property must be set. For
		// example, a base URL on port 8080 makes the server listen on loopback port 8080, so the
		// app's requests reach it.
		URI base = URI.create(System.getProperty("gallalix.baseUrl"));
		// A backlog of 0 lets the platform choose its default queue length.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
		// The "/" context matches every request path, so any endpoint the app calls is recorded.
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// Drains the whole request body before replying, so the recorded body is complete.
				for (int n; (n = in.read(b)) != -1;) {
					buf.write(b, 0, n);
				}
				// The fields are set before the reply goes out. Once the client has its response,
				// the test thread can read them.
				path = ex.getRequestURI().getPath();
				contentType = ex.getRequestHeaders().getFirst("Content-Type");
				body = buf.toString("UTF-8");
				// The same ack is sent whatever the path, and it is enough for the parsers to give
				// a result.
				byte[] reply = "{\"ack\":\"200\"}".getBytes("UTF-8");
				// Declares the exact byte length of the reply, so no chunked encoding is used.
				ex.sendResponseHeaders(200, reply.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply);
				// Closing the response body finishes the exchange.
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Alternates between running queued main-looper tasks and sleeping 10 ms so background threads
	 * can progress. It stops when the condition holds or after 10 s. It never fails on its own, so
	 * the assertions that follow report a timeout.
	 */
	private static void runMainLooperUntil(java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void screenPostsItsFormAndGetsTheParsedReplyOnTheMainThread() throws Exception {
		// The user id and token stored in Engine are what the screen puts into its form; "tok"
		// must come back as the token field.
		Engine.getInstance().setUserId(RuntimeEnvironment.getApplication(), "7");
		Engine.getInstance().setToken(RuntimeEnvironment.getApplication(), "tok");
		final SayHelloActivity activity = Robolectric.buildActivity(SayHelloActivity.class,
				new Intent().putExtra("friendUserId", "42")).setup().get();
		activity.findViewById(R.id.btnSend).performClick();
		// The screen finishing shows that the reply was handled on the main thread, and by then
		// the toast has been shown.
		runMainLooperUntil(() -> activity.isFinishing());

		assertTrue(path.endsWith("/user/sayHello"));
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
		// Decodes the form by splitting on "&", then on the first "=" only, so an "=" inside a
		// value survives. Only values are URL-decoded, and each pair must contain "=".
		HashMap<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("交个朋友吧。", form.get("content"));
		assertEquals("42", form.get("friendUserId"));
		assertEquals("tok", form.get("token"));
		assertEquals("已发送申请", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFileGoesAsMultipartAndAnUnreachableServerGivesTheFailureMessage() throws Exception {
		// A temporary file with known bytes, so its content can be found in the multipart body.
		File file = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("JPEGDATA".getBytes("UTF-8"));
		out.close();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/uploadImgFile";
		vo.jsonParser = new CommonParser();
		vo.file = file;
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", "tok");
		// The context passed is null, and the ack reply still parses into a Common.
		assertTrue(NetUtil.post(vo, null) instanceof Common);
		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		// A form field part is its header, an empty line, then the value, each ended by CRLF.
		assertTrue(body.contains("name=\"token\"\r\n\r\ntok\r\n"));
		assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
		assertTrue(body.contains("JPEGDATA"));

		// Nulling the field keeps stopServer from stopping the server twice. With nothing
		// listening, the same request gives NetUtil.NET_FAILED.
		server.stop(0);
		server = null;
		assertEquals(NetUtil.NET_FAILED, NetUtil.post(vo, null));
	}
}
