package ZenriRel;

// A field of an EDI segment holding one or more values.
public abstract class AbstractField implements Cloneable {
    public abstract boolean hasValue(String value);
}
