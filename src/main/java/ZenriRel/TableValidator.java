package ZenriRel;

// The table output format (format 7) of the EDI writers; segments are read and completed as in X12.
public class TableValidator extends SchemaValidator {
    @Override
    public int getFormat() {
        return 7;
    }
}
