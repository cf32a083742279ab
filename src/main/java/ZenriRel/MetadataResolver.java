package ZenriRel;

// Works out the size and type a column reports in result metadata.
public abstract class MetadataResolver
{
    public abstract Object resolveColumnSize(ColumnInfo column, QueryResult rs) throws Exception;

    public abstract TypeInfo getColumnType(ColumnInfo column) throws Exception;
}
