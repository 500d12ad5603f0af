// Stand-in for the app's backend (ServerPublic.baseUrl, which can't be had here): an HTTP server
// on com.sun.net.httpserver that routes POST and GET /automobile/1.2/<requestUrl> to the handlers
// the area classes register, reads the form fields and uploads, answers JSON in UTF-8, and
// serves kept files (uploads, the version record's download) under /files/<id>. Its data is a
// State seeded from seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
	public static final String BASE = "/automobile/1.2/";
	static final String FILES = "/files/";
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern PART_NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
	private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:([^\r\n]+)");

	/** One endpoint: gives the reply object (a Map, written as JSON) for a call. */
	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** Thrown by a handler to refuse a call: the app gets {"msg": message}. */
	public static class Refused extends RuntimeException {
		public Refused(String message) {
			super(message);
		}
	}

	public final State state = State.seed();
	/** The chat part, on its own port (see Main); other areas push to users through it. */
	public final ChatServer chat = new ChatServer(state);
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer http;
	private ExecutorService pool;

	public Server() {
		// Each area registers its endpoints here, one line an area.
		AccountApi.register(this);
		LearnApi.register(this);
		OrderApi.register(this);
		ForumApi.register(this);
		SocialApi.register(this);
		ProfileApi.register(this);
		CampusApi.register(this);
		DiscoverApi.register(this);
	}

	/** Registers the handler of one requestUrl, such as "common/userLogin". */
	public void on(String requestUrl, Handler handler) {
		if (routes.put(requestUrl, handler) != null) {
			throw new IllegalStateException("registered twice: " + requestUrl);
		}
	}

	public Server start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext(BASE, this::call);
		http.createContext(FILES, this::serveFile);
		http.start();
		return this;
	}

	public void stop() {
		chat.stop();
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	/** {"ack": "200"}, the plain success reply that CommonParser reads. */
	public static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("ack", "200");
		return reply;
	}

	/**
	 * The user a call acts for: its userId and token must match a user's, and the token must not
	 * have expired; else the call is refused.
	 */
	public Map<String, Object> user(Request req) {
		Map<String, Object> user = state.find("users", "userId", req.get("userId"));
		if (user == null || user.get("token") == null || !user.get("token").equals(req.get("token"))) {
			throw new Refused("请先登录");
		}
		if (((Number) user.get("tokenExpires")).longValue() <= System.currentTimeMillis() / 1000) {
			throw new Refused("登录已过期，请重新登录");
		}
		return user;
	}

	private void call(HttpExchange ex) throws IOException {
		String url = ex.getRequestURI().getPath().substring(BASE.length());
		Object reply;
		int status = 200;
		try {
			Request req = read(ex, url);
			Handler handler = routes.get(url);
			if (handler == null) {
				status = 404;
				reply = msg("没有这个接口: " + url);
			} else {
				synchronized (state) {
					reply = handler.handle(req);
				}
			}
		} catch (Refused e) {
			reply = msg(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = msg("服务器错误");
		}
		System.out.println(ex.getRequestMethod() + " " + url + " -> " + status);
		send(ex, status, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().substring(FILES.length());
		byte[] content = state.file(id);
		if (content == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, state.fileType(id), content);
		}
	}

	private static Map<String, Object> msg(String text) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("msg", text);
		return reply;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Request read(HttpExchange ex, String url) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		byte[] body = buf.toByteArray();
		Map<String, String> fields = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			readForm(query, fields);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] file = null;
		String fileType = null;
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + headerValue(type, BOUNDARY);
			// ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged.
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote(boundary))) {
				int end = part.indexOf("\r\n\r\n");
				if (end < 0) {
					continue;
				}
				String headers = part.substring(0, end);
				String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				String name = headerValue(headers, PART_NAME);
				if ("file".equals(name)) {
					file = content.getBytes(StandardCharsets.ISO_8859_1);
					String partType = headerValue(headers, PART_TYPE);
					fileType = partType != null ? partType : "application/octet-stream";
				} else if (name != null) {
					fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else if (body.length > 0) {
			readForm(new String(body, StandardCharsets.UTF_8), fields);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		return new Request(url, fields, file, fileType, host);
	}

	private static String headerValue(String headers, Pattern pattern) {
		Matcher m = pattern.matcher(headers);
		return m.find() ? m.group(1).trim() : null;
	}

	private static void readForm(String form, Map<String, String> fields) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}
}
