package ZenriRel;

// A node of an EDI document tree, linked to its siblings and to the list that owns it; named after the segment it stands for.
abstract class Node {
    private Node owner;
    private Node prev;
    private Node next;

    public String getName() {
        Segment segment = getSegment();
        return segment == null ? null : segment.getName();
    }

    public String getType() {
        Segment segment = getSegment();
        return segment == null ? null : segment.getId();
    }

    public int getLevel() {
        return owner == null ? 0 : owner.getLevel() + 1;
    }

    public Segment getSegment() {
        return null;
    }

    public Segment getDeclaringSegment() {
        return owner == null ? null : owner.getSegment();
    }

    public void setOwner(Node owner) {
        this.owner = owner;
    }

    public Node getNext() {
        return next;
    }

    public void setNext(Node next) {
        this.next = next;
    }

    public void setPrev(Node prev) {
        this.prev = prev;
    }

    public int getSize() {
        return 0;
    }

    public Node getHead() {
        return null;
    }

    public Node getTail() {
        return null;
    }

    public int getIndex() {
        int index = 0;
        for (Node n = owner == null ? null : owner.getHead(); n != null && n != this; n = n.getNext()) {
            index++;
        }
        return index;
    }

    public void append(Node node) {
        throw new IllegalStateException("The node " + getName() + " cannot hold child nodes.");
    }

    public void insert(Node node, int where) {
        append(node);
    }
}
