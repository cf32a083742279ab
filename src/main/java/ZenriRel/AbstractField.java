package ZenriRel;

// A field of an EDI segment holding one or more values; blank values may be skipped when it is written.
public abstract class AbstractField implements Cloneable {
    private boolean skipBlank;

    public abstract boolean hasValue(String value);

    public void setSkipBlank(boolean skipBlank) {
        this.skipBlank = skipBlank;
    }

    public boolean isSkipBlank() {
        return skipBlank;
    }
}
