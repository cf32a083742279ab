package ZenriRel;

import java.util.ArrayList;

/**
 * Appends to the current list of items starting at node and ending at node.
 */
class SelectTreeBuilder {
	private Segment start = null;
	private Segment end = null;

	private ArrayList<SelectGroup> groups = new ArrayList<SelectGroup>();

	//the items at the root of the tree.
	private ArrayList<SelectItem> leftItems = new ArrayList<SelectItem>();
	private ArrayList<SelectItem> allItems = new ArrayList<SelectItem>();

	public SelectTreeBuilder() {
	}

	public void setStart(Segment start) {
		this.start = start;
	}

	public void setEnd(Segment end) {
		this.end = end;
	}

	public void addGroupEnd(Segment seg) {
		this.currentGroup().setEnd(seg);
	}

	public void addGroupStart(Segment seg) {
		newGroup().setStart(seg);
	}

	public void addLeftStart(Segment seg) {
		newTerm().setStart(seg);
	}

	public void addLeftEnd(Segment seg) {
		lastTerm().setEnd(seg);
	}

	public void addItem(SelectItem item) {
		if (groups.size() == 0) {
			//then it is for sure a leftItem.
			leftItems.add(item);
		} else {
			if (currentGroup().getTerms().size() == 0) {
				//the group has no terms yet, so set its leaf item.
				currentGroup().setItem(item);
			} else {
				lastTerm().addItem(item);
			}
		}
		allItems.add(item);
	}

	private SelectGroup currentGroup() {
		if (groups.size() == 0) {
			return newGroup();
		} else {
			return (SelectGroup) groups.get(groups.size() - 1);
		}
	}

	private SelectGroup newGroup() {
		SelectGroup sg = new SelectGroup();
		groups.add(sg);
		return (SelectGroup) groups.get(groups.size() - 1);
	}

	private SelectTerm lastTerm() {
		ArrayList terms = currentGroup().getTerms();
		if (terms.size() == 0) {
			return null;
		}
		return (SelectTerm) terms.get(terms.size() - 1);
	}

	private SelectTerm newTerm() {
		ArrayList terms = currentGroup().getTerms();
		terms.add(new SelectTerm());
		return (SelectTerm) terms.get(terms.size() - 1);
	}

}
