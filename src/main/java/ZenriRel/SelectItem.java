package ZenriRel;

// One selected column of an operation; "*" selects them all.
public class SelectItem {
    public final String name;

    public SelectItem(String name) {
        this.name = name;
    }
}
