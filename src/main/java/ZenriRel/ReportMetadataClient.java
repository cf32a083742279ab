package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

// Reads a JSON REST response into records: each object at the deepest of the record paths ('*' matches any key) goes to the listener with the values of the records it is nested in; mappings rename values by path ('%' takes the key itself), nested schemas keep a subtree as JSON text; when repeating, each record also carries its own path as _repeatpath.
public class ReportMetadataClient implements ExecutableStep {
	public static final int DEFAULT_MODE = 0;
	public static final int JSON_MODE = 1;

	private final ApiRequest request;
	private final StringBuilder body = new StringBuilder();
	private final List<String[]> paths = new ArrayList<String[]>();
	private Hashtable mappings;
	private Hashtable nestedSchemas;
	private int mode = DEFAULT_MODE;
	private Listener listener;
	private JsonErrorHandler errorHandler;
	private String delimiter;
	private boolean repeating;

	public ReportMetadataClient(ApiRequest request) {
		this.request = request;
	}

	public void setPaths(ArrayList recordPaths) {
		paths.clear();
		for (Object path : recordPaths) {
			String text = String.valueOf(path);
			paths.add(segments(text.startsWith("/json") ? text : "/json" + text));
		}
	}

	public void setMappings(Hashtable mappings) {
		this.mappings = mappings;
	}

	public void setNestedSchemas(Hashtable nestedSchemas) {
		this.nestedSchemas = nestedSchemas;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}

	public void setInput(String json, String recordPath) {
		ArrayList<String> recordPaths = new ArrayList<String>();
		recordPaths.add(recordPath);
		setPaths(recordPaths);
		reset();
		body.append(json == null ? "" : json);
	}

	public void run() throws ApiException3 {
		finish();
	}

	public void setErrorHandler(JsonErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	@Override
	public void reset() {
		body.setLength(0);
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		body.append(chars, start, length);
	}

	@Override
	public void finish() throws ApiException3 {
		String text = body.toString();
		if (errorHandler != null) {
			ParseException error = errorHandler.inspect(text);
			if (error != null) {
				throw error;
			}
		}
		if (text.trim().isEmpty()) {
			return;
		}
		JsonReader reader = new JsonReader(text);
		reader.setJsonMode(mode == JSON_MODE);
		walk(reader, "/json", "/json", new ConfigMap());
	}

	private static String[] segments(String path) {
		String trimmed = path.startsWith("/") ? path.substring(1) : path;
		return trimmed.toLowerCase(Locale.ROOT).split("/");
	}

	private static boolean matches(String[] pattern, String[] path, int length, String wildcard) {
		if (pattern.length != length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (!pattern[i].equals(wildcard) && !pattern[i].equals(path[i])) {
				return false;
			}
		}
		return true;
	}

	private boolean isRecord(String logical) {
		String[] path = segments(logical);
		for (String[] pattern : paths) {
			if (matches(pattern, path, path.length, "*")) {
				return true;
			}
		}
		return false;
	}

	private boolean leadsToRecord(String logical, boolean deeperOnly) {
		String[] path = segments(logical);
		for (String[] pattern : paths) {
			if (pattern.length > path.length || (!deeperOnly && pattern.length == path.length)) {
				boolean prefix = true;
				for (int i = 0; i < path.length && prefix; i++) {
					prefix = pattern[i].equals("*") || pattern[i].equals(path[i]);
				}
				if (prefix) {
					return true;
				}
			}
		}
		return false;
	}

	private String mapped(Hashtable table, String logical) {
		if (table != null) {
			String[] path = segments(logical);
			for (Object key : table.keySet()) {
				if (key instanceof String && matches(segments((String) key), path, path.length, "%")) {
					return String.valueOf(table.get(key));
				}
			}
		}
		return null;
	}

	private void walk(JsonReader reader, String actual, String logical, ConfigMap inherited) throws ApiException3 {
		reader.moveTo(actual);
		int type = reader.getNodeType();
		int count = reader.getChildCount();
		if (type == JsonReader.ARRAY) {
			for (int i = 1; i <= count; i++) {
				walk(reader, actual + "/[" + i + "]", logical, inherited);
			}
			return;
		}
		if (type != JsonReader.OBJECT) {
			return;
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			names.add(reader.getChildName(i));
		}
		boolean record = isRecord(logical);
		ConfigMap values = new ConfigMap(inherited);
		if (record) {
			if (repeating) {
				values.put("_repeatpath", logical);
			}
			String[] path = logical.substring(1).split("/");
			if (mappings != null) {
				for (Object key : mappings.keySet()) {
					String[] pattern = segments(String.valueOf(key));
					int at = java.util.Arrays.asList(pattern).indexOf("%");
					if (at >= 0 && matches(pattern, segments(logical), path.length, "%")) {
						values.put(String.valueOf(mappings.get(key)), path[at]);
					}
				}
			}
			for (String name : names) {
				if (!leadsToRecord(logical + "/" + name, false)) {
					collect(reader, actual + "/" + name, logical + "/" + name, name, values);
				}
			}
		}
		for (String name : names) {
			if (leadsToRecord(logical + "/" + name, false)) {
				walk(reader, actual + "/" + name, logical + "/" + name, record ? values : inherited);
			}
		}
		if (record && !leadsToRecord(logical, true)) {
			emit(values);
		}
	}

	private void collect(JsonReader reader, String actual, String logical, String relative, ConfigMap values) {
		String schema = mapped(nestedSchemas, logical);
		reader.moveTo(actual);
		if (schema != null) {
			values.add(schema, reader.getText());
			return;
		}
		int type = reader.getNodeType();
		int count = reader.getChildCount();
		if (type == JsonReader.OBJECT || type == JsonReader.ARRAY) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				names.add(reader.getChildName(i));
			}
			if (type == JsonReader.ARRAY && delimiter != null && joinScalars(reader, actual, names, relative, values)) {
				return;
			}
			for (int i = 0; i < names.size(); i++) {
				boolean item = type == JsonReader.ARRAY;
				String name = names.get(i);
				collect(reader, actual + "/" + name, item ? logical : logical + "/" + name, relative + "." + (item ? String.valueOf(i) : name), values);
			}
			return;
		}
		String name = mapped(mappings, logical);
		values.add(name != null ? name : relative, type == JsonReader.NULL ? null : type == JsonReader.STRING && mode == JSON_MODE ? StringUtils.cleanValue(reader.getText(), true) : reader.getText());
	}

	private boolean joinScalars(JsonReader reader, String actual, List<String> names, String relative, ConfigMap values) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			reader.moveTo(actual + "/" + names.get(i));
			int type = reader.getNodeType();
			if (type == JsonReader.OBJECT || type == JsonReader.ARRAY) {
				return false;
			}
			if (i > 0) {
				joined.append(delimiter);
			}
			if (type != JsonReader.NULL) {
				joined.append(reader.getText());
			}
		}
		values.add(relative, joined.toString());
		return true;
	}

	private void emit(ConfigMap values) throws ApiException3 {
		ConfigMap row = request.getValues();
		row.reset(values);
		if (listener != null) {
			listener.onRecord(request);
		}
		row.reset(null);
	}
}
