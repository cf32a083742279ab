package ZenriRel;

// A forward-only cursor over result rows whose columns are read by index.
public interface RowIterator {
    boolean next();

    int indexOf(String name);

    boolean hasValue(int index);

    String getString(int index);
}
