/*
 * Contract for a data provider: its name and version, a table list, connection properties, row,
 * key and column lookups by catalog, schema and table, and query evaluation, rewriting and
 * visiting, plus schema and connection access.
 */
package ZenriRel;

import java.util.List;

public interface ProviderApi
{
	String getProviderName();
	String getVersion();
	List<String> listTables();
	String getProperty(String connectionProperty);
	void setProperty(String connectionProperty, String string) throws Exception;
	DataRow[] fetchRows(String catalog, String schema, String table) throws Exception;
	DataRow[] fetchKeys(String catalog, String schema, String table) throws Exception;
	FieldMetadata[] fetchColumns(String catalog, String schema, String table) throws Exception;
	Object evaluate(ConnectionProperty query);
	void applyVisitor(SqlFunction visitor);
	RewrittenQuery rewriteQuery(AbstractSourceObject stmt);
	SchemaInfo getSchema();
	StatementFactory2 getConnection() throws Exception;
}
