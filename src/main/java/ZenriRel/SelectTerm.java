package ZenriRel;

import java.util.ArrayList;

// One term of a selection: the segments it starts and ends at and the items chosen between them.
class SelectTerm {
    private Segment start;
    private Segment end;
    private final ArrayList<SelectItem> items = new ArrayList<SelectItem>();

    public void setStart(Segment start) {
        this.start = start;
    }

    public void setEnd(Segment end) {
        this.end = end;
    }

    public void addItem(SelectItem item) {
        items.add(item);
    }
}
