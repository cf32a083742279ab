package ZenriRel;

// The binary output format (format 1) of the EDI writers, with the value the writer passes on to it; segments are read and completed as in X12.
public class BinaryValidator extends SchemaValidator {
    private String value = "";

    @Override
    public int getFormat() {
        return 1;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }
}
