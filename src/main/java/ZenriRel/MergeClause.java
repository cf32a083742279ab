package ZenriRel;

// One WHEN [NOT] MATCHED THEN ... branch of a MERGE statement.
public abstract class MergeClause
{
    private final MergeClauseType type;

    protected MergeClause(MergeClauseType type)
    {
        this.type = type;
    }

    public MergeClauseType getType()
    {
        return type;
    }
}
