package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class SalesforceStatementTest {

	private static SalesforceConnection connection() {
		Hashtable<String, Class> operations = new Hashtable<String, Class>();
		operations.put("RSSBUS.SALESFORCEADOOPS.LISTTABLES", ConnectionCoreTest.Tables.class);
		operations.put("RSSBUS.SALESFORCEADOOPS.LISTVIEWS", SalesforceTableCatalog.class);
		operations.put("RSSBUS.SALESFORCEADOOPS.LISTCOLUMNS", ConnectionCoreTest.Columns.class);
		operations.put("RSSBUS.SALESFORCEADOOPS.SELECT", ConnectionCoreTest.Select.class);
		ConnectionContext settings = new ConnectionContext("Salesforce");
		MetadataConnection2 core = new ConnectionCore(settings, operations);
		return new SalesforceConnection(settings, new LegacyConnectionAdapter(settings, new SqlExecutor(settings, new QueryLayer(settings, core))));
	}

	@Test
	void aQueryReadsByLabelAndStopsAtTheStatementsMaxRows() throws Exception {
		Statement statement = connection().createStatement();
		statement.setMaxRows(1);
		ResultSet rows = statement.executeQuery("SELECT Name AS Title, Id, Number__c FROM Account");
		assertEquals("Title", rows.getMetaData().getColumnLabel(1));
		assertEquals(java.sql.Types.DOUBLE, rows.getMetaData().getColumnType(3));
		assertTrue(rows.next());
		assertEquals("Account 0", rows.getString("title"));
		assertEquals(0, rows.getInt(2));
		assertFalse(rows.next());
		assertThrows(SQLException.class, () -> rows.getString(1));
	}

	@Test
	void executeTellsARowResultFromAChangeAndExecuteUpdateRefusesRows() throws Exception {
		Statement statement = connection().createStatement();
		assertTrue(statement.execute("SELECT Name FROM Contact"));
		assertEquals(-1, statement.getUpdateCount());
		assertThrows(SQLException.class, () -> statement.executeUpdate("SELECT Name FROM Contact"));
	}

	@Test
	void preparedParametersReachTheOperationByTheirNames() throws Exception {
		PreparedStatement statement = connection().prepareStatement("SELECT Name FROM Account WHERE Name = @p1");
		statement.setString(1, "Acme");
		ResultSet rows = statement.executeQuery();
		assertTrue(rows.next());
		assertEquals("Acme 0", rows.getString(1));
		assertThrows(SQLException.class, () -> statement.executeQuery("SELECT Name FROM Account"));
	}

	@Test
	void metadataListsTablesByPatternAndKeysFromTheColumns() throws Exception {
		DatabaseMetaData metadata = connection().getMetaData();
		ResultSet tables = metadata.getTables(null, "%", "account", null);
		assertTrue(tables.next());
		assertEquals("Account", tables.getString("TABLE_NAME"));
		ResultSet keys = metadata.getPrimaryKeys(null, null, "Account");
		assertTrue(keys.next());
		assertEquals("Id", keys.getString("COLUMN_NAME"));
	}
}
