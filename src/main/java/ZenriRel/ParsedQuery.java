package ZenriRel;

public abstract class ParsedQuery {
    private final PivotMode mode;
    private final FieldExpression forColumn;
    private final FieldExpression aggregate;
    private final AbstractElement[] inValues;
    private final String schemaName;

    protected ParsedQuery(PivotMode mode, FieldExpression forColumn, FieldExpression aggregate, AbstractElement[] inValues, String schemaName) {
        this.mode = mode;
        this.forColumn = forColumn;
        this.aggregate = aggregate;
        this.inValues = inValues;
        this.schemaName = schemaName;
    }

    public PivotMode getMode() {
        return this.mode;
    }

    public FieldExpression getForColumn() {
        return this.forColumn;
    }

    public FieldExpression getAggregate() {
        return this.aggregate;
    }

    public AbstractElement[] getInValues() {
        return this.inValues;
    }

    public String getSchemaName() {
        return this.schemaName;
    }
}
