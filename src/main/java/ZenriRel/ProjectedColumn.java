package ZenriRel;

// A query column written as a SOQL field path (empty when the column can not be projected server-side).
public class ProjectedColumn
{
    private final RelationInfo relation;
    private final String columnName;
    private final SqlIdentifier qualifier;
    private final String sql;

    public ProjectedColumn(RelationInfo relation, String columnName, SqlIdentifier qualifier, String sql)
    {
        this.relation = relation;
        this.columnName = columnName;
        this.qualifier = qualifier;
        this.sql = sql;
    }

    public String getSql()
    {
        return sql;
    }

    @Override
    public String toString()
    {
        return sql;
    }
}
