// Part of the stand-in for the app's backend: one call as the app sends it, its requestUrl, its
// form fields (URL-encoded or multipart) and, for an upload, the multipart part named "file".
package stubserver;

import java.util.Map;

public class Request {
	public final String url;
	public final Map<String, String> fields;
	public final byte[] file;
	public final String fileType;
	private final String host;

	Request(String url, Map<String, String> fields, byte[] file, String fileType, String host) {
		this.url = url;
		this.fields = fields;
		this.file = file;
		this.fileType = fileType;
		this.host = host;
	}

	/** A form field, or null when the call doesn't send it. */
	public String get(String name) {
		return fields.get(name);
	}

	/** The address at which this server serves a kept file (see State.putFile). */
	public String fileUrl(String fileId) {
		return "http://" + host + Server.FILES + fileId;
	}
}
