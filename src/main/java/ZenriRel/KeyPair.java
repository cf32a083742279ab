package ZenriRel;

// A name and an entry held together with the kind of entry they form.
public class KeyPair {
    protected final Object name;
    protected final Object entry;
    protected final int kind;

    public KeyPair(Object name, Object entry, int kind) {
        this.name = name;
        this.entry = entry;
        this.kind = kind;
    }
}
