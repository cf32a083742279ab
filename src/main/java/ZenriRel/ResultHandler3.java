/*
 * Callback interface through which parsed results are delivered one event at a time. The events
 * cover row and column values, table, index, foreign-key, schema and procedure definitions,
 * parameters, key/value pairs, messages and errors with their code, position and detail, plus a
 * final completion signal.
 */
package ZenriRel;

public abstract interface ResultHandler3 {

	public abstract void onRowStart(String tableName, String columnName, int rowIndex, String value);

	public abstract void onColumn(String tableName, String columnName, String value);

	public abstract void onComplete();

	public abstract void onIndexDef(String tableName, String indexName, int position, String columnName);

	public abstract void onParam(int index, String value);

	public abstract void onPair(String key, String value);

	public abstract void onTableDef(String catalog, String schema, String tableName, String tableType);

	public abstract void onSchema(String catalog, String schema, String name);

	public abstract void onProcedure(String catalog, String schema, String procedureName);

	public abstract void onMessage(String message);

	public abstract void onForeignKey(String tableName, String columnName, String referencedTable, String referencedColumn);

	public abstract void onError(int code, String source, int line, String state, String message, String detail,
			String hint, int position);
}
