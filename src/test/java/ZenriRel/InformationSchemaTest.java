package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class InformationSchemaTest {
	private static final class Metadata implements SchemaMetadata {
		final List<String> parameterLookups = new ArrayList<String>();
		final boolean failing;

		Metadata(boolean failing) {
			this.failing = failing;
		}

		public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
			return new TableInfo[] { new TableInfo("Account", null, null, "TABLE", null, null, null, null) };
		}

		public FieldMetadata[] getColumns(String catalog, String schema, String table) throws Exception {
			return new FieldMetadata[] {
					new ColumnDef(1, "CData", "Salesforce", table, "Id", Types.VARCHAR, 0, 18, 0, 0, false, false, false, false, false, true, true, null, null, null),
					new ColumnDef(2, "CData", "Salesforce", table, "Amount", Types.DECIMAL, 0, 0, 0, 0, true, false, false, true, true, false, true, null, null, null) };
		}

		public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception {
			if (failing) {
				throw new IllegalStateException("session expired");
			}
			return new ProcedureInfo[] { new ProcedureInfo(null, null, "GetReport", "PROCEDURE", false, Arrays.asList("desc", "Runs a report")),
					new ProcedureInfo(null, null, "Ping", "PROCEDURE", false, null) };
		}

		public ColumnMetadata[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
			parameterLookups.add(procedure);
			if (!procedure.equals("GetReport")) {
				return new ColumnMetadata[0];
			}
			return new ColumnMetadata[] {
					new ColumnMetadata(1, "ReportId", null, null, procedure, "ReportId", Types.VARCHAR, 255, 0, 0, 1, 1, true, "VARCHAR", null, null),
					new ColumnMetadata(2, "Total", null, null, procedure, "Total", Types.DECIMAL, 10, 2, 10, 4, 1, false, "DECIMAL", null, null) };
		}
	}

	private static FieldMetadata[] columns(String... names) {
		FieldMetadata[] columns = new FieldMetadata[names.length];
		for (int i = 0; i < names.length; i++) {
			columns[i] = new ColumnDef(names[i], Types.VARCHAR, 2000);
		}
		return columns;
	}

	private static List<List<Object>> read(Result result) throws Exception {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		while (result.next()) {
			List<Object> row = new ArrayList<Object>();
			for (int i = 0; i < result.getColumnCount(); i++) {
				row.add(result.getValue(i));
			}
			rows.add(row);
		}
		return rows;
	}

	@Test
	void proceduresTableListsEachProcedureWithItsParameterListAndLogsASchemaThatFails() throws Exception {
		List<String> log = new ArrayList<String>();
		SchemaConnection connection = new SchemaConnection("Salesforce");
		connection.setLogger(new Logger((level, message) -> log.add(message), 5));
		connection.schemas.add(new SchemaEntry("Broken", new Metadata(true)));
		connection.schemas.add(new SchemaEntry("Salesforce", new Metadata(false)));
		ProceduresTable table = new ProceduresTable(connection, new FieldMetadataExt[] {
				new FieldMetadataExt(0, "", "", "", "", "db", "db", Types.VARCHAR, 0, 64, 0, 0, false, false, false, true, true, false, false, null, null, null),
				new FieldMetadataExt(1, "", "", "", "", "name", "name", Types.VARCHAR, 0, 64, 0, 0, false, false, false, true, true, false, false, null, null, null),
				new FieldMetadataExt(2, "", "", "", "", "param_list", "param_list", Types.VARCHAR, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null),
				new FieldMetadataExt(3, "", "", "", "", "comment", "comment", Types.VARCHAR, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null) });
		assertEquals(Arrays.asList(Arrays.asList("Salesforce", "GetReport", "IN ReportId VARCHAR(255), OUT Total DECIMAL(10,2)", "Runs a report"),
				Arrays.asList("Salesforce", "Ping", "", null)), read(table.createCursor()));
		assertEquals(1, log.size());
		assertTrue(log.get(0).contains("session expired"), log.get(0));
	}

	@Test
	void columnsTableDescribesEachColumnInMysqlTerms() throws Exception {
		SchemaConnection connection = new SchemaConnection("Salesforce");
		connection.schemas.add(new SchemaEntry("Salesforce", new Metadata(false)));
		InformationSchemaColumns table = new InformationSchemaColumns(connection, columns("TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME",
				"ORDINAL_POSITION", "IS_NULLABLE", "DATA_TYPE", "COLUMN_TYPE", "NUMERIC_PRECISION", "COLUMN_KEY"));
		assertEquals(Arrays.asList(Arrays.asList("Salesforce", "Account", "Id", "1", "NO", "varchar", "varchar(18)", null, "PRI"),
				Arrays.asList("Salesforce", "Account", "Amount", "2", "YES", "decimal", "decimal", null, "")), read(table.createCursor()));
	}

	@Test
	void parametersTableGivesModeAndSizesAndKeepsToTheFilteredProcedure() throws Exception {
		SchemaConnection connection = new SchemaConnection("Salesforce");
		Metadata metadata = new Metadata(false);
		connection.schemas.add(new SchemaEntry("Salesforce", metadata));
		ProcedureColumnsResult table = new ProcedureColumnsResult(connection, new ColumnSpec[] {
				new ColumnSpec(0, "", "", "", null, "SPECIFIC_NAME", null, Types.VARCHAR, 0, 64, 0, 0, false, false, false, true, true, false, false, null, null, null),
				new ColumnSpec(1, "", "", "", null, "PARAMETER_MODE", null, Types.VARCHAR, 0, 5, 0, 0, false, false, false, true, true, false, false, null, null, null),
				new ColumnSpec(2, "", "", "", null, "CHARACTER_OCTET_LENGTH", null, Types.VARCHAR, 0, 10, 0, 0, false, false, false, true, true, false, false, null, null, null),
				new ColumnSpec(3, "", "", "", null, "NUMERIC_SCALE", null, Types.VARCHAR, 0, 10, 0, 0, false, false, false, true, true, false, false, null, null, null),
				new ColumnSpec(4, "", "", "", null, "DTD_IDENTIFIER", null, Types.VARCHAR, 0, 64, 0, 0, false, false, false, true, true, false, false, null, null, null) });
		table.tableFilter = "GetReport";
		assertEquals(Arrays.asList(Arrays.asList("GetReport", "IN", "765", null, "VARCHAR(255)"),
				Arrays.asList("GetReport", "OUT", null, "2", "DECIMAL(10,2)")), read(table.createCursor()));
		assertEquals(Arrays.asList("GetReport"), metadata.parameterLookups);
	}
}
