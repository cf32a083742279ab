package ZenriRel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

// Copies response bodies into a writer and records an error for each fault found at the configured error paths.
class WriterBase {

	private final String[] codePaths;
	private final String[] messagePaths;
	private final boolean strict;
	private final List<Object> errors = new ArrayList<Object>();

	public WriterBase(Hashtable<String, String[]> opts) throws ParseException {
		if (opts == null) {
			throw new ParseException("WriterBase", "No error paths were given.");
		}
		this.codePaths = orEmpty(opts.get("errorcodepath"));
		this.messagePaths = orEmpty(opts.get("errormessagepath"));
		String[] strictValue = opts.get("strict");
		this.strict = strictValue == null || strictValue.length == 0 || !"false".equalsIgnoreCase(strictValue[0]);
	}

	public void appendTo(StringBuilder writer, String body) {
		if (body == null) {
			return;
		}
		writer.append(body);
		if (codePaths.length == 0 && messagePaths.length == 0) {
			return;
		}
		try {
			findFault(body);
		} catch (XMLStreamException e) {
		}
	}

	private void findFault(String body) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(body));
		StringBuilder path = new StringBuilder();
		StringBuilder text = new StringBuilder();
		String code = null;
		String message = null;
		try {
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					path.append('/').append(reader.getLocalName());
					text.setLength(0);
				} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
					text.append(reader.getText());
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					String current = path.toString();
					if (code == null && matches(codePaths, current)) {
						code = text.toString().trim();
					} else if (message == null && matches(messagePaths, current)) {
						message = text.toString().trim();
					}
					path.setLength(path.lastIndexOf("/"));
					text.setLength(0);
				}
			}
		} finally {
			reader.close();
		}
		if (code != null || message != null) {
			errors.add(new ApiException3(code == null ? "" : code, message == null ? code : message));
		}
	}

	private static boolean matches(String[] paths, String path) {
		for (String p : paths) {
			if (p != null && p.equalsIgnoreCase(path)) {
				return true;
			}
		}
		return false;
	}

	private static String[] orEmpty(String[] values) {
		return values == null ? new String[0] : values;
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public boolean isStrict() {
		return strict;
	}

	public List<Object> getErrors() {
		return errors;
	}
}
