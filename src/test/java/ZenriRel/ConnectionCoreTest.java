package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConnectionCoreTest {

	public static class Tables implements ActionHandler {
		public String getOperationName() {
			return "salesforceadoListTables";
		}

		public void execute(ApiRequest request) {
			for (String name : new String[] { "Account", "Contact" }) {
				request.put("TableName", name);
				request.put("TableType", "TABLE");
				request.commitRow();
			}
		}
	}

	public static class Columns implements ActionHandler {
		public String getOperationName() {
			return "salesforceadoListColumns";
		}

		public void execute(ApiRequest request) {
			for (String name : new String[] { "Id", "Name", "Number__c" }) {
				request.put("ColumnName", name);
				request.put("DataTypeName", name.equals("Number__c") ? "double" : "string");
				request.put("IsKey", String.valueOf(name.equals("Id")));
				request.put("externalId", String.valueOf(name.equals("Number__c")));
				request.commitRow();
			}
		}
	}

	public static class Select implements ActionHandler {
		public String getOperationName() {
			return "salesforceadoSelect";
		}

		public void execute(ApiRequest request) {
			int page = request.getInput("rows@next") == null ? 0 : Integer.parseInt(request.getInput("rows@next"));
			for (int i = 0; i < 2; i++) {
				request.put("Id", "00" + (page * 2 + i));
				request.put("Name", (request.getInput("@p1") != null ? request.getInput("@p1") : request.getInput("TableName")) + " " + (page * 2 + i));
				if (page < 2 && i == 1) {
					request.put("rows@next", String.valueOf(page + 1));
				}
				request.commitRow();
			}
		}
	}

	public static class Add implements ActionHandler {
		public String getOperationName() {
			return "salesforceadoAdd";
		}

		public void execute(ApiRequest request) {
			request.put("Id", "001" + request.getInput("TableName"));
			request.commitRow();
		}
	}

	private static ConnectionCore core() {
		Hashtable<String, Class> operations = new Hashtable<String, Class>();
		operations.put("RSSBUS.SALESFORCEADOOPS.LISTTABLES", Tables.class);
		operations.put("RSSBUS.SALESFORCEADOOPS.LISTVIEWS", SalesforceTableCatalog.class);
		operations.put("RSSBUS.SALESFORCEADOOPS.LISTCOLUMNS", Columns.class);
		operations.put("RSSBUS.SALESFORCEADOOPS.SELECT", Select.class);
		operations.put("RSSBUS.SALESFORCEADOOPS.ADD", Add.class);
		return new ConnectionCore(new ConnectionContext("Salesforce"), operations);
	}

	private static Statement2 prepare(MetadataConnection2 connection, String sql) throws Exception {
		return connection.prepareStatement(new RequestInfo(SelectQuery.parse(sql), 1));
	}

	private static List<String> column(Result result, int index) throws Exception {
		List<String> values = new ArrayList<String>();
		while (result.next()) {
			values.add((String) result.getValue(index));
		}
		return values;
	}

	@Test
	void tablesComeFromTheListTablesAndListViewsOperationsFilteredByNameAndType() throws Exception {
		ConnectionCore core = core();
		assertEquals(Arrays.asList("Account", "Contact", "BulkJobs"), names(core.listTables(null, null, null, null)).subList(0, 3));
		assertEquals(Arrays.asList("Contact"), names(core.listTables(null, "Salesforce", "CONTACT", null)));
		assertEquals(Arrays.asList("Account"), names(core.listTables(null, null, "_CCOUNT", null)));
		assertEquals(Arrays.asList("BulkJobs", "JobRecordResultsV2"), names(core.listTables(null, null, "%ob%", null)));
		assertTrue(names(core.listTables(null, null, null, new String[] { "VIEW" })).contains("PickListValues"));
		assertFalse(names(core.listTables(null, null, null, new String[] { "VIEW" })).contains("Account"));
		assertEquals(0, core.listTables(null, "Other", null, null).length);
	}

	@Test
	void keyColumnsAreThePrimaryKeysOfTablesAndOfTheCatalogsViews() throws Exception {
		ConnectionCore core = core();
		ColumnDef[] columns = core.listColumns(null, null, "Account", null);
		assertEquals("Name", columns[1].getTypeName());
		assertEquals(java.sql.Types.VARCHAR, columns[1].getLength());
		PrimaryKeyInfo[] keys = core.listPrimaryKeys(null, null, "Account");
		assertEquals(1, keys.length);
		assertEquals("Id", keys[0].column);
		assertEquals("JobId", core.listPrimaryKeys(null, null, "BulkJobs")[0].column);
	}

	@Test
	void functionsAreTheServerSideFunctionsTheConnectionNames() throws Exception {
		ConnectionSettings settings = new ConnectionSettings("Salesforce");
		settings.setOption("ProviderSettings", SalesforceConfigRegistry.settings);
		ConnectionCore core = new ConnectionCore(settings, new Hashtable<String, Class>());
		assertEquals(3, core.listFunctions(null, null, "calendar%").length);
		assertEquals("TOLABEL", core.listFunctions(null, "Salesforce", "tolabel")[0].getName());
	}

	@Test
	void proceduresAreTheCatalogsVisibleScripts() throws Exception {
		List<String> names = new ArrayList<String>();
		for (ProcedureInfo procedure : core().listProcedures(null, null, null, 0)) {
			names.add(procedure.getProcedureName());
		}
		assertTrue(names.contains("GetUserInformation"));
		assertTrue(names.contains("UploadDocument"));
		assertFalse(names.contains("SYS_ACTIVATELICENSE"));
		assertEquals("ReadData", core().listProcedures(null, null, "getlimitinfo", 0)[0].getProcedureType());
	}

	@Test
	void aSelectRunsTheSelectOperationAndFollowsPagesUnlessAutoFetchIsOff() throws Exception {
		ConnectionCore core = core();
		assertEquals(6, column(core.executeQuery(prepare(core, "SELECT Name FROM Account"), new ElementList(), 0), 0).size());

		ExecutionOptions options = ExecutionOptions.factory.create();
		options.setEnabled(true);
		options.setAutoFetch(false);
		options.setPageSize(2);
		PagingExecutor firstPage = new PagingExecutor(core.getDatabase(), core, options);
		assertEquals(Arrays.asList("Account 0", "Account 1"), column(firstPage.executeQuery(prepare(firstPage, "SELECT Name FROM Account"), new ElementList(), 0), 0));

		options = ExecutionOptions.factory.create();
		options.setAutoFetch(true);
		options.setPageSize(2);
		PagingExecutor paging = new PagingExecutor(core.getDatabase(), core, options);
		assertEquals(6, column(paging.executeQuery(prepare(paging, "SELECT * FROM Account"), new ElementList(), 0), 1).size());
	}

	@Test
	void changesRunTheirOperationAndCountTheRowsItAnswers() throws Exception {
		ConnectionCore core = core();
		assertEquals(1, core.executeStatement(prepare(core, "INSERT INTO Account (Name) VALUES ('Acme')")).updateCount);
		assertThrows(ApiException3.class, () -> core.executeStatement(prepare(core, "DELETE FROM Account WHERE Id = '1'")));
		assertThrows(ParseException.class, () -> core.executeQuery(prepare(core, "INSERT INTO Account (Name) VALUES ('Acme')"), new ElementList(), 0));
	}

	@Test
	void queryLayerHandsOutNoMoreRowsThanAsked() throws Exception {
		QueryLayer layer = new QueryLayer(new ConnectionContext("Salesforce"), core());
		assertEquals(1, column(layer.executeQuery(prepare(layer, "SELECT Name FROM Account"), new ElementList(), 1), 0).size());
	}

	@Test
	void sqlExecutorRunsASelectAsAQueryAndRefusesWhatNoOperationRuns() throws Exception {
		ConnectionCore core = core();
		SqlExecutor executor = new SqlExecutor(core.getDatabase(), core);
		ExecutionResult result = executor.executeStatement(prepare(executor, "SELECT Name FROM Contact"));
		assertEquals(-1, result.updateCount);
		assertEquals("Contact 0", column(result.result, 0).get(0));
		assertThrows(ParseException.class, () -> executor.executeStatement(prepare(executor, "TRUNCATE TABLE Account")));
	}

	@Test
	void aClosedConnectionRefusesStatementsAndChangesCannotBeRolledBack() throws Exception {
		ConnectionCore core = core();
		assertThrows(ParseException.class, () -> core.rollback());
		assertThrows(ParseException.class, () -> core.setAutoCommit(false));
		core.closeConnection();
		assertFalse(core.isOpen());
		assertThrows(ParseException.class, () -> prepare(core, "SELECT Name FROM Account"));
	}

	private static List<String> names(TableInfo[] tables) {
		List<String> names = new ArrayList<String>();
		for (TableInfo table : tables) {
			names.add(table.getName());
		}
		return names;
	}
}
