package ZenriRel;

// The UML output format (format 5) of the EDI writers; segments are read and completed as in X12.
public class UmlValidator extends SchemaValidator {
    @Override
    public int getFormat() {
        return 5;
    }
}
