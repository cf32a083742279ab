package ZenriRel;

import java.util.Hashtable;

// Finds the error of a JSON REST response at the configured error code and message paths (a root array is read through its first item).
public class JsonErrorHandler {
	private final String[] codePaths;
	private final String[] messagePaths;
	private ParseException error;

	public JsonErrorHandler(Hashtable config) {
		codePaths = paths(config, "errorcodepath");
		messagePaths = paths(config, "errormessagepath");
	}

	private static String[] paths(Hashtable config, String name) {
		Object value = config == null ? null : config.get(name);
		return value instanceof String[] ? (String[]) value : value instanceof String ? new String[] {(String) value} : new String[0];
	}

	public ParseException inspect(String body) {
		JsonReader reader;
		try {
			reader = new JsonReader(body);
		} catch (RuntimeException e) {
			return null;
		}
		String code = find(reader, codePaths);
		String message = find(reader, messagePaths);
		if (Strings.isNullOrEmpty(code) && Strings.isNullOrEmpty(message)) {
			return null;
		}
		error = new ParseException(Strings.valueOrDefault(code, "json"),
				Strings.isNullOrEmpty(code) ? message : "[" + code + "] " + Strings.valueOrDefault(message, ""));
		return error;
	}

	private static String find(JsonReader reader, String[] paths) {
		reader.moveTo("/json");
		boolean array = reader.getNodeType() == JsonReader.ARRAY;
		for (String path : paths) {
			String candidate = array && path.startsWith("/json/") ? "/json/[1]/" + path.substring(6) : path;
			if (reader.hasPath(candidate)) {
				reader.moveTo(candidate);
				return reader.getText();
			}
		}
		return null;
	}

	public ParseException getError() {
		return error;
	}
}
