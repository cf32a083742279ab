package ZenriRel;

import java.util.List;
import java.util.Vector;

// Where the successful, failed and unprocessed records of a bulk v2 ingest job go: rows of the connection's LastResultInfo temp table.
public class ResultSource {

	private final TempTable tables;
	private final String tableName;
	private final boolean stripNames;
	private final List<ColumnDef> columns;
	private String delimiter;

	public ResultSource(TempTable tables, String tableName, boolean stripNames, List<ColumnDef> columns) {
		this.tables = tables;
		this.tableName = tableName;
		this.stripNames = stripNames;
		this.columns = columns;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void writeRecord(String jobId, BulkResultType type, List<String> header, List<String> cells) {
		boolean success = type == BulkResultType.SUCCESSFUL;
		String status = null;
		String message = null;
		if (success) {
			String created = valueOf(header, cells, "sf__Created");
			status = created == null ? null : Strings.toBoolean(created, false) ? "CREATED" : "UPDATED";
		} else if (type == BulkResultType.FAILED) {
			message = valueOf(header, cells, "sf__Error");
			int colon = message == null ? -1 : message.indexOf(':');
			if (colon > 0) {
				status = message.substring(0, colon);
				message = message.substring(colon + 1);
			}
		} else {
			message = "The record was not processed by bulk job " + jobId + ".";
		}
		String id = type == BulkResultType.UNPROCESSED ? valueOf(header, cells, "Id") : valueOf(header, cells, "sf__Id");

		Vector row = new Vector();
		row.add(success ? "true" : "false");
		row.add(null);
		row.add(status);
		row.add(message);
		row.add(success ? "1" : "0");
		row.add(jobId);
		row.add(tableName);
		row.add(Strings.isNullOrEmpty(id) ? null : id);
		if (columns != null) {
			for (ColumnDef column : columns) {
				row.add(valueOf(header, cells, column));
			}
		}
		tables.writeRow(TempTable.ROW, row);
	}

	private static String valueOf(List<String> header, List<String> cells, String name) {
		for (int i = 0; i < header.size() && i < cells.size(); i++) {
			if (Strings.equalsIgnoreCase(header.get(i), name)) {
				return cells.get(i);
			}
		}
		return null;
	}

	private String valueOf(List<String> header, List<String> cells, ColumnDef column) {
		String value = stripNames ? valueOf(header, cells, SalesforceQueryBase.getInternalFieldName(column)) : null;
		return value != null ? value : valueOf(header, cells, column.getTypeName());
	}
}
