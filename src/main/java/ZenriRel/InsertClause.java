package ZenriRel;

// WHEN NOT MATCHED THEN INSERT (...) VALUES (...): the columns with their values.
public class InsertClause extends MergeClause
{
    private final CloneableList<FieldExpression> values;

    public InsertClause(CloneableList<FieldExpression> values)
    {
        super(MergeClauseType.MERGE_INSERT);
        this.values = values;
    }

    public CloneableList<FieldExpression> getValues()
    {
        return values;
    }
}
