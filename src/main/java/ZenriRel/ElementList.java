/*
 * A cloneable list of Parameter items with a typed, index-based accessor.
 */
package ZenriRel;

class ElementList extends CloneableList<Parameter> {
	public ElementList() {
	}

	public ElementList(int capacity) {
		super(capacity);
	}

	public Parameter getElement(int i) {
		return get(i);
	}
}
