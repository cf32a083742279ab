package ZenriRel;

// What the data model panel asks of the dialog: tables, schemas and columns of the connection, procedure runs and row previews.
public interface ConnectionStringProvider {
	void requestTables(CatalogCallback callback);

	void requestColumns(TableRequest tableRequest);

	void requestSchemas(CatalogCallback callback);

	void requestColumns(SchemaRequest schemaRequest);

	void showProcedureDialog(ProfileCallback callback);

	void showPromptDialog(ProfileCallback callback);

	String buildSelectQuery(TableRequest table);

	void executeQuery(QueryRequest queryRequest);
}
