package ZenriRel;

// A node of the tree an X12 reader builds: segment (1), loop (2), interchange (3), group (4), transaction (5) or the root (6), found by paths such as "/Interchange/FunctionalGroup/TransactionSet/N1[2]".
public class EdiNode {
    private final int type;
    private final String name;
    private final Segment segment;
    private EdiNode parent;
    private EdiNode firstChild;
    private EdiNode nextSibling;

    public EdiNode(int type, String name, Segment segment) {
        this.type = type;
        this.name = name;
        this.segment = segment;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return segment == null || type == 1 ? "" : segment.getId();
    }

    public Segment getSegment() {
        return segment;
    }

    public EdiNode getParent() {
        return parent;
    }

    public EdiNode getFirstChild() {
        return firstChild;
    }

    public EdiNode getNextSibling() {
        return nextSibling;
    }

    public void appendChild(EdiNode child) {
        insertChild(child, 0);
    }

    public void insertChild(EdiNode child, int fromEnd) {
        child.parent = this;
        int count = 0;
        for (EdiNode n = firstChild; n != null; n = n.nextSibling) {
            count++;
        }
        int index = Math.max(0, count - fromEnd);
        if (index == 0) {
            child.nextSibling = firstChild;
            firstChild = child;
            return;
        }
        EdiNode prev = firstChild;
        for (int i = 1; i < index; i++) {
            prev = prev.nextSibling;
        }
        child.nextSibling = prev.nextSibling;
        prev.nextSibling = child;
    }

    public String getIdentifier() {
        if (parent == null) {
            return "";
        }
        int index = 1;
        for (EdiNode n = parent.firstChild; n != this; n = n.nextSibling) {
            if (n.name.equals(name)) {
                index++;
            }
        }
        return parent.getIdentifier() + "/" + name + "[" + index + "]";
    }

    public EdiNode findChild(PathSplitter path, boolean fullPath) {
        EdiNode node = this;
        if (fullPath && !(path.hasNext() && path.next().equals(name))) {
            return null;
        }
        while (node != null && path.hasNext()) {
            String step = path.next();
            if (step.equals("..")) {
                node = node.parent;
                continue;
            }
            int index = 1;
            int open = step.indexOf('[');
            if (open > 0 && step.endsWith("]")) {
                index = StringUtils.toInt(step.substring(open + 1, step.length() - 1), 0);
                step = step.substring(0, open);
            }
            EdiNode found = null;
            for (EdiNode n = node.firstChild; n != null && found == null; n = n.nextSibling) {
                if (n.name.equals(step) && --index == 0) {
                    found = n;
                }
            }
            node = found;
        }
        return node;
    }
}
