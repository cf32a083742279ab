package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

// Reads a JSON answer into records: each object at a repeat path (at the root, or each item of a root array, when none is given) becomes a ConfigMap, its values named by the path map; a malformed answer gives no records unless strict.
public class JsonPathReader {
	private final ApiRequest request;
	private final ArrayList<ConfigMap> results = new ArrayList<ConfigMap>();
	private Hashtable paths = new Hashtable();
	private ArrayList repeatPaths = new ArrayList();
	private boolean strict;

	public JsonPathReader(ApiRequest request) {
		this.request = request;
	}

	public void configure(Hashtable paths, ArrayList repeatPaths, boolean strict) {
		this.paths = paths;
		this.repeatPaths = repeatPaths;
		this.strict = strict;
	}

	public void parse(String text) throws ApiException3 {
		results.clear();
		JsonReader reader = new JsonReader();
		try {
			reader.setText(text);
			reader.parse();
			if (repeatPaths.isEmpty()) {
				collect(reader, "/json");
			} else {
				for (Object path : repeatPaths) {
					collect(reader, "/json" + path);
				}
			}
		} catch (ApiException e) {
			if (strict) {
				throw RteExceptions.dataSourceException(e);
			}
			Logger logger = (Logger) request.getObject("logger");
			if (logger != null) {
				logger.log(3, LogCategory.AUTH, "Ignoring a malformed JSON answer: {0}", e.getMessage());
			}
		} finally {
			reader.close();
		}
	}

	public ArrayList getResults() {
		return results;
	}

	private void collect(JsonReader reader, String recordPath) {
		reader.moveTo(recordPath);
		int type = reader.getNodeType();
		if (type == JsonReader.ARRAY) {
			int count = reader.getChildCount();
			for (int i = 1; i <= count; i++) {
				collect(reader, recordPath + "/[" + i + "]");
			}
		} else if (type == JsonReader.OBJECT) {
			ConfigMap record = new ConfigMap();
			for (Object entry : paths.entrySet()) {
				Map.Entry column = (Map.Entry) entry;
				reader.moveTo(recordPath + column.getKey());
				if (reader.getNodeType() != JsonReader.NULL) {
					record.put(String.valueOf(column.getValue()), reader.getText());
				}
			}
			results.add(record);
		}
	}
}
