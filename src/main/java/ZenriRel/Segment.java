package ZenriRel;

// One EDI segment definition: its tag (ISA, GS, ST, N1 ...) and its descriptive name.
public class Segment {
    private final String id;
    private final String name;

    public Segment(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
