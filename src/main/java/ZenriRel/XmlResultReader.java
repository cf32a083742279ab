package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

// Reads an XML answer into a list of records: the mapped paths (namespace prefixes dropped) name the values of each record at the repeat path; an answer that is not XML is refused with the content type expected.
public class XmlResultReader extends XmlReader implements Listener {
	private final ArrayList<ConfigMap> results = new ArrayList<ConfigMap>();
	private String expectedContentType;
	private boolean markup;
	private boolean started;

	public XmlResultReader(ApiRequest request) {
		super(request);
		setListener(this);
	}

	public void setExpectedContentType(String contentType) {
		this.expectedContentType = contentType;
	}

	public void setMappings(Hashtable columns, String repeatPath, boolean strict) {
		Hashtable<String, Object> local = new Hashtable<String, Object>();
		for (Object entry : columns.entrySet()) {
			Map.Entry column = (Map.Entry) entry;
			local.put(localPath(String.valueOf(column.getKey())), column.getValue());
		}
		setColumnMap(local);
		setRepeatPath(localPath(repeatPath));
		setStrict(strict);
	}

	public ArrayList getResults() {
		return results;
	}

	@Override
	public void reset() {
		super.reset();
		results.clear();
		started = false;
		markup = false;
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		for (int i = start; i < start + length && !started; i++) {
			if (!Character.isWhitespace(chars[i])) {
				started = true;
				markup = chars[i] == '<';
			}
		}
		super.characters(chars, start, length);
	}

	@Override
	public void finish() throws ApiException3 {
		if (started && !markup && !Strings.isEmpty(expectedContentType)) {
			throw MessageCatalog2.dataSourceException("The response is not of the expected content type {0}.", expectedContentType);
		}
		super.finish();
	}

	@Override
	public void onRecord(ApiRequest record) {
		results.add(new ConfigMap(record.getValues()));
	}

	private static String localPath(String path) {
		return path.replaceAll("/[^/:]+:", "/");
	}
}
