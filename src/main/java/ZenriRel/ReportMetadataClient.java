package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Reads a JSON REST response: each object at the deepest of the record paths becomes a record for the listener, carrying the values of the records it is nested in; the key map renames values by their path.
public class ReportMetadataClient implements ExecutableStep {
	private final ApiRequest request;
	private final StringBuilder body = new StringBuilder();
	private final List<String> recordPaths = new ArrayList<String>();
	private Hashtable keyMap;
	private Listener listener;
	private JsonErrorHandler errorHandler;

	public ReportMetadataClient(ApiRequest request) {
		this.request = request;
	}

	public void setRecordPaths(ArrayList paths) {
		recordPaths.clear();
		for (Object path : paths) {
			recordPaths.add(String.valueOf(path).toLowerCase(Locale.ROOT));
		}
	}

	public void setKeyMap(Hashtable keyMap) {
		this.keyMap = keyMap;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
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
		walk(reader, "/json", "/json", new LinkedHashMap<String, String>());
	}

	private void walk(JsonReader reader, String path, String logical, Map<String, String> inherited) throws ApiException3 {
		reader.moveTo(path);
		int type = reader.getNodeType();
		int count = reader.getChildCount();
		if (type == JsonReader.ARRAY) {
			for (int i = 1; i <= count; i++) {
				walk(reader, path + "/[" + i + "]", logical, inherited);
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
		boolean record = recordPaths.contains(logical.toLowerCase(Locale.ROOT));
		Map<String, String> values = new LinkedHashMap<String, String>(inherited);
		if (record) {
			for (String name : names) {
				reader.moveTo(path + "/" + name);
				int childType = reader.getNodeType();
				if (childType != JsonReader.OBJECT && childType != JsonReader.ARRAY) {
					values.put(keyOf(logical + "/" + name, name), childType == JsonReader.NULL ? null : reader.getText());
				}
			}
		}
		boolean nested = false;
		for (String name : names) {
			if (leadsToRecord(logical + "/" + name)) {
				nested = true;
				walk(reader, path + "/" + name, logical + "/" + name, record ? values : inherited);
			}
		}
		if (record && !nested && !deeperRecordPath(logical)) {
			emit(values);
		}
	}

	private boolean leadsToRecord(String logical) {
		String prefix = logical.toLowerCase(Locale.ROOT);
		for (String recordPath : recordPaths) {
			if (recordPath.equals(prefix) || recordPath.startsWith(prefix + "/")) {
				return true;
			}
		}
		return false;
	}

	private boolean deeperRecordPath(String logical) {
		String prefix = logical.toLowerCase(Locale.ROOT) + "/";
		for (String recordPath : recordPaths) {
			if (recordPath.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private String keyOf(String logical, String name) {
		if (keyMap != null) {
			for (Object key : keyMap.keySet()) {
				if (key instanceof String && ((String) key).equalsIgnoreCase(logical)) {
					return String.valueOf(keyMap.get(key));
				}
			}
		}
		return name;
	}

	private void emit(Map<String, String> values) throws ApiException3 {
		ConfigMap row = request.getValues();
		row.reset(null);
		for (Map.Entry<String, String> value : values.entrySet()) {
			row.put(value.getKey(), value.getValue());
		}
		if (listener != null) {
			listener.onRecord(request);
		}
		row.reset(null);
	}
}
