package ZenriRel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

// Reads an XML response into records at the repeat paths; a record nested in another one is handed over when the outer one ends, with the outer values added, so values after it count too.
public class XmlReader implements ExecutableStep {
	private final ApiRequest request;
	private final StringBuilder body = new StringBuilder();
	private final List<String> repeatPaths = new ArrayList<String>();
	private Hashtable columnMap;
	private Listener listener;
	private boolean strict = true;

	private static final class Record {
		final String path;
		final ConfigMap values = new ConfigMap();
		final List<ConfigMap> nested = new ArrayList<ConfigMap>();

		Record(String path) {
			this.path = path;
		}
	}

	public XmlReader(ApiRequest request) {
		this.request = request;
	}

	public void setRepeatPath(String path) {
		repeatPaths.clear();
		repeatPaths.add(path.toLowerCase(Locale.ROOT));
	}

	public void setRepeatPaths(List<String> paths) {
		repeatPaths.clear();
		for (String path : paths) {
			repeatPaths.add(path.toLowerCase(Locale.ROOT));
		}
	}

	public void setColumnMap(Hashtable columnMap) {
		this.columnMap = columnMap;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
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
		if (body.toString().trim().isEmpty()) {
			return;
		}
		try {
			parse(body.toString());
		} catch (XMLStreamException e) {
			if (strict) {
				throw ErrorFactory2.wrap(e);
			}
		}
	}

	private void parse(String text) throws XMLStreamException, ApiException3 {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(text));
		StringBuilder path = new StringBuilder();
		StringBuilder value = new StringBuilder();
		List<Record> open = new ArrayList<Record>();
		boolean leaf = false;
		try {
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					path.append('/').append(reader.getLocalName());
					if (repeatPaths.contains(path.toString().toLowerCase(Locale.ROOT))) {
						open.add(new Record(path.toString()));
					}
					value.setLength(0);
					leaf = true;
				} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
					value.append(reader.getText());
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					String current = path.toString();
					Record record = open.isEmpty() ? null : open.get(open.size() - 1);
					if (record != null && record.path.equals(current)) {
						open.remove(open.size() - 1);
						close(record, open.isEmpty() ? null : open.get(open.size() - 1));
					} else if (record != null && leaf) {
						record.values.add(nameOf(current, record.path), value.toString());
					}
					path.setLength(path.lastIndexOf("/"));
					value.setLength(0);
					leaf = false;
				}
			}
		} finally {
			reader.close();
		}
	}

	private void close(Record record, Record outer) throws ApiException3 {
		List<ConfigMap> rows = new ArrayList<ConfigMap>();
		if (record.nested.isEmpty() && !hasDeeperPath(record.path)) {
			rows.add(record.values);
		}
		for (ConfigMap row : record.nested) {
			for (String key : record.values.keys()) {
				if (row.count(key) == 0) {
					for (int i = 0; i < record.values.count(key); i++) {
						row.add(key, record.values.getValueAt(key, i));
					}
				}
			}
			rows.add(row);
		}
		if (outer != null) {
			outer.nested.addAll(rows);
			return;
		}
		for (ConfigMap row : rows) {
			ConfigMap values = request.getValues();
			values.reset(row);
			if (listener != null) {
				listener.onRecord(request);
			}
			values.reset(null);
		}
	}

	private boolean hasDeeperPath(String path) {
		String prefix = path.toLowerCase(Locale.ROOT) + "/";
		for (String repeatPath : repeatPaths) {
			if (repeatPath.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private String nameOf(String path, String recordPath) {
		if (columnMap != null) {
			for (Object key : columnMap.keySet()) {
				if (key instanceof String && ((String) key).equalsIgnoreCase(path)) {
					return String.valueOf(columnMap.get(key));
				}
			}
		}
		return path.substring(recordPath.length() + 1).replace('/', '.');
	}
}
