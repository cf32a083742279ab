package ZenriRel;

// WHEN MATCHED THEN UPDATE SET ...: the column assignments.
public class UpdateClause extends MergeClause
{
    private final CloneableList<FieldExpression> assignments;

    public UpdateClause(CloneableList<FieldExpression> assignments)
    {
        super(MergeClauseType.MERGE_UPDATE);
        this.assignments = assignments;
    }

    public CloneableList<FieldExpression> getAssignments()
    {
        return assignments;
    }
}
