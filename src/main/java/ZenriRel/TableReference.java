package ZenriRel;

// The table a statement reads together with the criteria given for it; pseudo columns such as SOQL or TableName are read from those criteria.
public class TableReference
{
    private final Expression criteria;

    public TableReference(Expression criteria)
    {
        this.criteria = criteria;
    }

    public Expression getCriteria()
    {
        return criteria;
    }
}
