package ZenriRel;

// What a criteria node means in a parent-to-child query: whether it touches the child relationship, whether it can be false for a parent row, and whether it can move into the child subquery.
public final class CriteriaResult
{
    private final boolean parentChild;
    private final boolean mayBeFalse;
    private final boolean prunable;

    private CriteriaResult(boolean parentChild, boolean mayBeFalse, boolean prunable)
    {
        this.parentChild = parentChild;
        this.mayBeFalse = mayBeFalse;
        this.prunable = prunable;
    }

    public static CriteriaResult empty()
    {
        return new CriteriaResult(false, false, false);
    }

    public static CriteriaResult none()
    {
        return new CriteriaResult(false, false, false);
    }

    public static CriteriaResult of(boolean childQueryCriteria)
    {
        return new CriteriaResult(true, false, childQueryCriteria);
    }

    public static CriteriaResult and(CriteriaResult left, CriteriaResult right)
    {
        return new CriteriaResult(left.parentChild || right.parentChild, left.mayBeFalse || right.mayBeFalse,
                left.parentChild && right.parentChild && left.prunable && right.prunable);
    }

    public static CriteriaResult or(CriteriaResult left, CriteriaResult right)
    {
        boolean both = left.parentChild && right.parentChild;
        return new CriteriaResult(left.parentChild || right.parentChild, !both, both && left.prunable && right.prunable);
    }

    public boolean isParentChild()
    {
        return parentChild;
    }

    public boolean mayBeFalse()
    {
        return mayBeFalse;
    }

    public boolean isPrunable()
    {
        return prunable;
    }
}
