package ZenriRel;

// The columns of a table: all of them, and those currently shown (which a Visitor2 may narrow).
public class ColumnList
{
    public ColumnDef[] allColumns;
    public ColumnDef[] columns;

    public ColumnList(ColumnDef[] allColumns)
    {
        this.allColumns = allColumns == null ? new ColumnDef[0] : allColumns;
        this.columns = this.allColumns;
    }
}
