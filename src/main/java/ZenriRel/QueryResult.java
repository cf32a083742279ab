package ZenriRel;

// A result cursor whose columns are described by ColumnDef.
public interface QueryResult extends Result {
	@Override
	ColumnDef[] getColumns() throws Exception;
}
