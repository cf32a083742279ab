package ZenriRel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// Turns an aggregate input (an XML aggregate or the name of a Name#TEMP table) into one property row per item.
public class TableLoader {

	public static PropertyMap[] loadTables(TempTable tables, String input, String rowName, String[] columns, boolean caseSensitive, boolean allowTempTable) throws Exception {
		if (input == null || input.trim().length() == 0) {
			return null;
		}
		String text = input.trim();
		if (allowTempTable && !text.startsWith("<")) {
			if (tables == null || !tables.tableExists(text)) {
				return null;
			}
			return filter(tables.readRows(text), columns, caseSensitive);
		}
		if (!text.startsWith("<")) {
			return null;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		Element root = doc.getDocumentElement();
		List<Element> items = elements(root);
		List<PropertyMap> rows = new ArrayList<PropertyMap>();
		boolean nested = false;
		for (Element item : items) {
			if (!elements(item).isEmpty()) {
				nested = true;
			}
		}
		if (!nested) {
			rows.add(toRow(root));
		} else {
			for (Element item : items) {
				if (rowName == null || matches(item.getTagName(), rowName, caseSensitive) || !elements(item).isEmpty()) {
					rows.add(toRow(item));
				}
			}
		}
		return filter(rows, columns, caseSensitive);
	}

	private static boolean matches(String a, String b, boolean caseSensitive) {
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static PropertyMap toRow(Element item) {
		PropertyMap row = new PropertyMap();
		for (Element field : elements(item)) {
			row.add(field.getTagName(), field.getTextContent());
		}
		return row;
	}

	private static PropertyMap[] filter(List<PropertyMap> rows, String[] columns, boolean caseSensitive) {
		if (columns == null) {
			return rows.toArray(new PropertyMap[0]);
		}
		PropertyMap[] result = new PropertyMap[rows.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new PropertyMap();
			for (String key : rows.get(i).keys()) {
				for (String column : columns) {
					if (matches(key, column, caseSensitive)) {
						result[i].add(key, rows.get(i).get(key));
					}
				}
			}
		}
		return result;
	}
}
