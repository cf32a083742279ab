package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Builds an XML fragment from values put at element paths (e.g. Address/street): the elements on the way are shared, each value gets its own element.
public class XmlValueWriter {
    private final Node root = new Node(null);
    private boolean formatted = true;

    public void setFormatted(boolean formatted) {
        this.formatted = formatted;
    }

    public void reset() {
        root.children.clear();
    }

    public void put(String path, String value) {
        List<String> names = new ArrayList<String>();
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        if (names.isEmpty()) {
            return;
        }
        Node parent = root;
        for (int i = 0; i < names.size() - 1; i++) {
            Node child = parent.last(names.get(i));
            if (child == null) {
                child = new Node(names.get(i));
                parent.children.add(child);
            }
            parent = child;
        }
        Node leaf = new Node(names.get(names.size() - 1));
        leaf.value = value;
        parent.children.add(leaf);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Node child : root.children) {
            write(sb, child, 0);
        }
        return sb.toString();
    }

    private void write(StringBuilder sb, Node node, int depth) {
        if (formatted) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
        }
        sb.append('<').append(node.name).append('>');
        if (node.children.isEmpty()) {
            sb.append(StringUtils.escapeXml(node.value));
        } else {
            for (Node child : node.children) {
                write(sb, child, depth + 1);
            }
            if (formatted) {
                sb.append('\n');
                for (int i = 0; i < depth; i++) {
                    sb.append("  ");
                }
            }
        }
        sb.append("</").append(node.name).append('>');
    }

    private static final class Node {
        final String name;
        final List<Node> children = new ArrayList<Node>();
        String value;

        Node(String name) {
            this.name = name;
        }

        Node last(String name) {
            for (int i = children.size() - 1; i >= 0; i--) {
                if (children.get(i).name.equals(name)) {
                    return children.get(i);
                }
            }
            return null;
        }
    }
}
