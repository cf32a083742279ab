package ZenriRel;

// WHEN MATCHED THEN DELETE.
public class DeleteClause extends MergeClause
{
    public DeleteClause()
    {
        super(MergeClauseType.MERGE_DELETE);
    }
}
