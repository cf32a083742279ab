package ZenriRel;

class ElementList extends BaseList {
	public Element getElement(int i) {
		return(Element)items.get(i);
	}
}
