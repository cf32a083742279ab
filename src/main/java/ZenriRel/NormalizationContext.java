package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// The Salesforce metadata a statement is normalised against: read through the connection and kept until the normalisation completes.
public class NormalizationContext implements SalesforceMetadataProvider {
	private final ConnectionHolder connection;
	private final HashMap<String, ColumnDef[]> columns = new HashMap<String, ColumnDef[]>();

	public NormalizationContext(ConnectionHolder connection) {
		this.connection = connection;
	}

	public boolean hasMetadata() throws Exception {
		return metadata() != null;
	}

	private MetadataConnection2 metadata() throws Exception {
		return connection instanceof ConnectionContext ? ((ConnectionContext) connection).getMetadataConnection(false) : null;
	}

	public ColumnDef[] listTables(String catalog, String schema, String tableName) throws Exception {
		return listColumns(catalog, schema, tableName);
	}

	public ColumnDef[] listColumns(String catalog, String schema, String tableName) throws Exception {
		String key = (catalog + "." + schema + "." + tableName).toLowerCase();
		ColumnDef[] found = columns.get(key);
		if (found == null) {
			MetadataConnection2 metadata = metadata();
			found = metadata == null ? null : metadata.listColumns(catalog, schema, tableName, null);
			found = found == null ? new ColumnDef[0] : found;
			columns.put(key, found);
		}
		return found;
	}

	public ColumnDef[] listKeys(String catalog, String schema, String table) throws Exception {
		MetadataConnection2 metadata = metadata();
		List<ColumnDef> keys = new ArrayList<ColumnDef>();
		if (metadata == null)
			return new ColumnDef[0];
		PrimaryKeyInfo[] primaryKeys = metadata.listPrimaryKeys(catalog, schema, table);
		for (ColumnDef column : listColumns(catalog, schema, table)) {
			for (PrimaryKeyInfo key : primaryKeys == null ? new PrimaryKeyInfo[0] : primaryKeys) {
				if (Strings.equalsIgnoreCase(key.column, column.getName()))
					keys.add(column);
			}
		}
		return keys.toArray(new ColumnDef[0]);
	}

	public ColumnMetadata[] listForeignKeys(String catalog, String schema, String table) throws Exception {
		MetadataConnection2 metadata = metadata();
		ForeignKeyInfo[] foreignKeys = metadata == null ? null : metadata.listForeignKeys(catalog, schema, table);
		if (foreignKeys == null)
			return new ColumnMetadata[0];
		ColumnMetadata[] result = new ColumnMetadata[foreignKeys.length];
		for (int i = 0; i < foreignKeys.length; i++) {
			ForeignKeyInfo key = foreignKeys[i];
			String target = key.primaryKey == null ? null : key.primaryKey.table + "." + key.primaryKey.column;
			result[i] = new ColumnMetadata(i + 1, key.foreignKeyName, key.foreignCatalog, key.foreignSchema, key.foreignTable, key.foreignColumn, 12, 0, 0, 10, 0, 1, false, "VARCHAR", target, null);
		}
		return result;
	}

	public String getCatalogName() {
		return connection.getProperty("Catalog");
	}

	public String getSchemaName() {
		return connection.getProperty("Schema");
	}

	public void complete() {
		columns.clear();
	}
}
