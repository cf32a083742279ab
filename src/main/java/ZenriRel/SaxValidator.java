package ZenriRel;

// The SAX event output format (format 3) of the EDI writers; segments are read and completed as in X12.
public class SaxValidator extends SchemaValidator {
    @Override
    public int getFormat() {
        return 3;
    }
}
