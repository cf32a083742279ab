package ZenriRel;

import java.util.ArrayList;

// A group of a selection: the segments bounding it, its leading item and its terms.
class SelectGroup {
    private Segment start;
    private Segment end;
    private SelectItem item;
    private final ArrayList<SelectTerm> terms = new ArrayList<SelectTerm>();

    public void setStart(Segment start) {
        this.start = start;
    }

    public void setEnd(Segment end) {
        this.end = end;
    }

    public void setItem(SelectItem item) {
        this.item = item;
    }

    public ArrayList<SelectTerm> getTerms() {
        return terms;
    }
}
