// Part of the stand-in for the app's backend: its data, in memory, seeded from seed.json.
// The seed's top-level keys are tables (arrays of rows, e.g. "users", "schools", "classes")
// or single objects (e.g. "version"); the areas add rows and tables of their own as they run.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
	/** Ids made here start above every seeded id (keep those below 100000). */
	private long lastId = 100000;
	private final Map<String, Object> data;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileTypes = new HashMap<String, String>();

	@SuppressWarnings("unchecked")
	State(String seedJson) {
		data = (Map<String, Object>) Json.parse(seedJson);
	}

	/** A fresh state made from the seed.json that ships with the server. */
	public static State seed() {
		try (InputStream in = State.class.getClassLoader().getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IllegalStateException("seed.json is not on the class path");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new State(out.toString(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The rows of a table; a table not in the seed starts empty. */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> table(String name) {
		Object rows = data.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			data.put(name, rows);
		}
		return (List<Map<String, Object>>) rows;
	}

	/** A single seeded object, such as "version". */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> object(String name) {
		return (Map<String, Object>) data.get(name);
	}

	/** The first row whose field, read as text, equals value; null when none does. */
	public synchronized Map<String, Object> find(String table, String field, Object value) {
		List<Map<String, Object>> rows = findAll(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Every row whose field, read as text, equals value. */
	public synchronized List<Map<String, Object>> findAll(String table, String field, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			Object v = row.get(field);
			if (v != null && value != null && v.toString().equals(value.toString())) {
				found.add(row);
			}
		}
		return found;
	}

	public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		table(table).add(row);
		return row;
	}

	/** A new id, as text, unique in this state. */
	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** Keeps an uploaded file and gives back its id. */
	public synchronized String putFile(byte[] content, String contentType) {
		String id = newId();
		files.put(id, content);
		fileTypes.put(id, contentType);
		return id;
	}

	public synchronized byte[] file(String id) {
		return files.get(id);
	}

	public synchronized String fileType(String id) {
		return fileTypes.get(id);
	}
}
