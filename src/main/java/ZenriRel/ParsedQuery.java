package ZenriRel;

public abstract class ParsedQuery {
    private final PivotMode mode;
    private final String schemaName;

    protected ParsedQuery(PivotMode mode, FieldExpression forColumn, FieldExpression aggregate, AbstractElement[] inValues, String schemaName) {
        this.mode = mode;
        this.schemaName = schemaName;
    }

    public PivotMode getMode() {
        return this.mode;
    }

    public String getSchemaName() {
        return this.schemaName;
    }
}
