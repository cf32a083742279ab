package ZenriRel;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Reads the descriptions of up to ten custom objects and their fields through the Metadata API readMetadata call.
public class ReadMetaDataHandler implements Callable<Object>, ExecutableStep {
	private final int index;
	private final ApiRequest parent;
	private final ConnectionConfig config;
	private final PropertyMap settings;
	private final String metadataUrl;
	private final List<String> names;
	private final Hashtable<String, String> objectDescriptions;
	private final Hashtable<String, Hashtable<String, String>> columnDescriptions;
	private final StringBuilder response = new StringBuilder();

	public ReadMetaDataHandler(int index, ApiRequest parent, ConnectionConfig config, PropertyMap settings, String metadataUrl, List<String> names,
			Hashtable<String, String> objectDescriptions, Hashtable<String, Hashtable<String, String>> columnDescriptions) {
		this.index = index;
		this.parent = parent;
		this.config = config;
		this.settings = settings;
		this.metadataUrl = metadataUrl;
		this.names = names;
		this.objectDescriptions = objectDescriptions;
		this.columnDescriptions = columnDescriptions;
	}

	@Override
	public Object call() throws Exception {
		ApiRequest request = config instanceof ApiRequest ? (ApiRequest) config : parent;
		BindOptions options = (BindOptions) request.getAttribute("connection");
		ClientProvider envelope = ClientProvider.newMessage();
		envelope.addSessionHeader(request).addCallOptions(options.get("CallOptionsClient"));
		SoapEnvelopeBuilder.BodyBuilder body = envelope.getBody().addEmptyElement("readMetadata").queueEntry("xmlns", envelope.getNamespace())
				.addTypedElement("type", "CustomObject");
		for (String name : names) {
			body.addTypedElement("fullNames", name);
		}
		body.close();

		SoapCallInvoker call = new SoapCallInvoker(request, new ConfigMap(settings), this);
		call.setRequestTarget(metadataUrl);
		call.setSoapActionFor(envelope.getNamespace(), SoapCallInvoker.SoapOperation.READ_METADATA);
		call.setRequestBody(envelope);
		call.execute();
		read(response.toString());
		return index;
	}

	@Override
	public void reset() {
		response.setLength(0);
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		response.append(chars, start, length);
	}

	@Override
	public void finish() {
	}

	void read(String xml) throws Exception {
		if (xml.trim().isEmpty()) {
			return;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		NodeList records = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagNameNS("*", "records");
		for (int i = 0; i < records.getLength(); i++) {
			Element record = (Element) records.item(i);
			String objectName = Strings.normalizeName(childText(record, "fullName"));
			if (Strings.isNullOrEmpty(objectName)) {
				continue;
			}
			String description = childText(record, "description");
			if (description != null) {
				objectDescriptions.put(objectName, description);
			}
			Hashtable<String, String> columns = new Hashtable<String, String>();
			for (Node child = record.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element && "fields".equals(child.getLocalName())) {
					String field = childText((Element) child, "fullName");
					String fieldDescription = childText((Element) child, "description");
					if (field != null && fieldDescription != null) {
						columns.put(field, fieldDescription);
					}
				}
			}
			columnDescriptions.put(objectName, columns);
		}
	}

	private static String childText(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getLocalName())) {
				return child.getTextContent();
			}
		}
		return null;
	}
}
