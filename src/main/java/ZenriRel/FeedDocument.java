package ZenriRel;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// A saved RSS feed read back into items: item 0 holds the channel's values, items 1.. its <item> entries (unprefixed names get the rss: prefix).
public class FeedDocument {
	static final int OUTPUT_ITEMS = 1;
	static final int INPUT_RAW = 1;

	public int outputMode;
	public int inputMode;
	public String body;
	public boolean parseAll;

	private final String basePath;
	private final String name;
	private final Vector items = new Vector();

	public FeedDocument(String basePath, String name) {
		this.basePath = basePath;
		this.name = name;
	}

	public void run(ExecutionContext ctx) throws ApiException3 {
		items.clear();
		String text = inputMode == INPUT_RAW ? body : LoaderUtil.readFile(ctx, LoaderUtil.resolvePath(ctx, basePath, body));
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text == null ? "" : text))).getDocumentElement();
		} catch (Exception e) {
			throw new ParseException("rsb:feed", "The feed " + name + " could not be parsed: " + e.getMessage(), e);
		}
		Element channel = root;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName(n).equals("channel")) {
				channel = (Element) n;
			}
		}
		items.add(toItem(channel, name + " channel"));
		if (outputMode != OUTPUT_ITEMS) {
			return;
		}
		for (Node n = channel.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName(n).equals("item")) {
				items.add(toItem((Element) n, name + " item"));
				if (!parseAll) {
					return;
				}
			}
		}
	}

	public int getCount() {
		return items.size();
	}

	public RsbItem getItem(int index) {
		return (RsbItem) items.get(index);
	}

	private static RsbItem toItem(Element element, String itemName) throws ApiException3 {
		RsbItem item = new RsbItem(itemName);
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && !localName(n).equals("item")) {
				String key = n.getNodeName().indexOf(':') > 0 ? n.getNodeName() : "rss:" + n.getNodeName();
				item.putValue(key, n.getTextContent());
			}
		}
		return item;
	}

	private static String localName(Node n) {
		String nodeName = n.getNodeName();
		return nodeName.substring(nodeName.indexOf(':') + 1);
	}
}
