package ZenriRel;

// The native output format (format 4) of the EDI writers; segments are read and completed as in X12.
public class NativeValidator extends SchemaValidator {
    @Override
    public int getFormat() {
        return 4;
    }
}
