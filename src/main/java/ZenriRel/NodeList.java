/*
 * Doubly linked list of nodes with head and tail pointers and a running size. Every added node
 * gets this list as its owner. New nodes are linked either at the head or after the tail.
 */
package ZenriRel;

class NodeList extends Node
{
    private Node head;
    private Node tail;
    private int size;
    
    NodeList() {
        this.head = null;
        this.tail = null;
        this.size = 0;
    }
    
    @Override
	public int getSize() {
        return this.size;
    }
    
    @Override
	public Node getHead() {
        return this.head;
    }
    
    @Override
	public Node getTail() {
        return this.tail;
    }
    
    @Override
	public int getIndex() {
        return 0;
    }
    
    @Override
	public void append(final Node node) {
        node.setOwner(this);
        this.linkAfter(this.tail, node);
    }
    
    @Override
	public void insert(final Node node, final int where) {
        node.setOwner(this);
        // Position 1 puts the node at the head; any other value appends it.
        if (where == 1) {
            this.linkAfter(null, node);
        }
        else {
            this.append(node);
        }
    }
    
    /**
     * Counts the node first, then prepends it when the list is empty or no predecessor is given.
     * Example: appending A to an empty list makes A both head and tail (size 1); appending B then
     * links after A, and because A has no next node, B becomes the tail (size 2).
     */
    private void linkAfter(final Node previous, final Node child) {
        ++this.size;
        if (this.head == null || this.tail == null || previous == null) {
            this.prepend(child);
        }
        else {
            final Node next = previous.getNext();
            previous.setNext(child);
            child.setNext(next);
            child.setPrev(previous);
            // Linking after the last node moves the tail; otherwise the old successor's back link
            // is repointed to the new node.
            if (next == null) {
                this.tail = child;
            }
            else {
                next.setPrev(child);
            }
        }
    }
    
    private void prepend(final Node node) {
        final Node head = this.head;
        if (head == null) {
            this.head = node;
            this.tail = node;
            node.setPrev(null);
            node.setNext(null);
        }
        else {
            node.setNext(head);
            node.setPrev(null);
            head.setPrev(node);
            this.head = node;
        }
    }
}
