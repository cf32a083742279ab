package ZenriRel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Collects path entries ("/a[0]/b[1]" element values, "/a[0]@name" attributes) into one XML document.
public class XmlMessage implements ColumnWriter {
  private static final class Node {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<String, String>();
    final Map<String, Node> children = new LinkedHashMap<String, Node>();
    String text;
    boolean textIsMarkup;

    Node(String name) {
      this.name = name;
    }
  }

  private final Node root = new Node(null);
  private boolean formatted = true;

  public void setFormatted(boolean formatted) {
    this.formatted = formatted;
  }

  @Override
  public void writeColumn(String key, String value, boolean escape) throws ApiException3 {
    if (key == null)
      return;
    String elementPath = key;
    String attribute = null;
    int at = key.indexOf('@');
    if (at >= 0) {
      elementPath = key.substring(0, at);
      attribute = key.substring(at + 1);
    }
    Node node = resolve(elementPath);
    if (attribute != null) {
      if (node == root)
        throw MessageCatalog2.dataSourceException("Attribute " + attribute + " has no element to belong to.");
      node.attributes.put(attribute, value == null ? "" : value);
    } else if (node != root) {
      node.text = value;
      node.textIsMarkup = !escape;
    }
  }

  private Node resolve(String path) {
    Node node = root;
    for (String segment : path.split("/")) {
      if (segment.isEmpty())
        continue;
      Node child = node.children.get(segment);
      if (child == null) {
        int bracket = segment.indexOf('[');
        child = new Node(bracket >= 0 ? segment.substring(0, bracket) : segment);
        node.children.put(segment, child);
      }
      node = child;
    }
    return node;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    if (formatted)
      sb.append('\n');
    for (Node child : root.children.values())
      write(sb, child, 0);
    return sb.toString();
  }

  private void write(StringBuilder sb, Node node, int depth) {
    indent(sb, depth);
    sb.append('<').append(node.name);
    for (Map.Entry<String, String> a : node.attributes.entrySet())
      sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue(), true)).append('"');
    List<Node> children = new ArrayList<Node>(node.children.values());
    if (children.isEmpty() && node.text == null) {
      sb.append("/>");
    } else {
      sb.append('>');
      if (node.text != null)
        sb.append(node.textIsMarkup ? node.text : escape(node.text, false));
      if (!children.isEmpty()) {
        if (formatted)
          sb.append('\n');
        for (Node child : children)
          write(sb, child, depth + 1);
        indent(sb, depth);
      }
      sb.append("</").append(node.name).append('>');
    }
    if (formatted)
      sb.append('\n');
  }

  private void indent(StringBuilder sb, int depth) {
    if (formatted)
      for (int i = 0; i < depth; i++)
        sb.append("  ");
  }

  static String escape(String s, boolean attribute) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append(attribute ? "&quot;" : "\""); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
