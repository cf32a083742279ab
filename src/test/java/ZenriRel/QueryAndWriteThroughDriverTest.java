package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QueryAndWriteThroughDriverTest {
	private static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = StandIn.start();
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	private static Connection open(String settings) throws SQLException {
		return DriverManager.getConnection("jdbc:salesforce:AuthScheme=Basic;LoginURL=" + standIn.loginUrl() + settings, standIn.user, standIn.password);
	}

	private static List<String> column(Connection connection, String sql) throws SQLException {
		List<String> values = new ArrayList<String>();
		ResultSet rows = connection.createStatement().executeQuery(sql);
		while (rows.next()) {
			values.add(rows.getString(1) + (rows.getMetaData().getColumnCount() > 1 ? "=" + rows.getString(2) : ""));
		}
		return values;
	}

	@Test
	void countAndGroupByArePushedDownAsSoqlAggregates() throws Exception {
		try (Connection connection = open("")) {
			assertEquals(List.of("7"), column(connection, "SELECT COUNT(*) FROM Account WHERE CreatedDate < '2025-01-01T00:00:00Z'"));
			assertEquals(List.of("1"), column(connection, "SELECT COUNT(*) AS n FROM Contact WHERE LastName LIKE 'T%'"));
			assertTrue(column(connection, "SELECT Industry, COUNT(Id) FROM Account GROUP BY Industry").contains("Energy=2"));
			assertTrue(column(connection, "SELECT Industry, COUNT(*) FROM Account GROUP BY Industry").contains("Energy=2"));
			assertTrue(column(connection, "SELECT UPPER(Industry) AS u, COUNT(Id) AS n FROM Account WHERE CreatedDate < '2025-01-01T00:00:00Z' GROUP BY UPPER(Industry)").contains("ENERGY=2"));
			assertEquals(List.of("5"), column(connection, "SELECT COUNT(DISTINCT Industry) FROM Account WHERE CreatedDate < '2025-01-01T00:00:00Z'"));
		}
	}

	@Test
	void salesforceFunctionsGoToSoqlAndTheDriversOwnAreEvaluatedOnTheRows() throws Exception {
		try (Connection connection = open("")) {
			assertEquals(List.of("2024=7"), column(connection, "SELECT CALENDAR_YEAR(CreatedDate) AS y, COUNT(Id) AS n FROM Account WHERE CreatedDate < '2025-01-01T00:00:00Z' GROUP BY CALENDAR_YEAR(CreatedDate)"));
			assertEquals(List.of("Acme Energy=Energy"), column(connection, "SELECT Name, TOLABEL(Industry) AS ind FROM Account WHERE Name = 'Acme Energy'"));
			assertEquals(List.of("Acme Energy=ACME ENERGY"), column(connection, "SELECT Name, UPPER(Name) AS shout FROM Account WHERE Name = 'Acme Energy'"));
			assertEquals(List.of("Initech"), column(connection, "SELECT Name FROM Account WHERE UPPER(Name) = 'INITECH'"));
			assertEquals(List.of("Initech=4"), column(connection, "SELECT Name, POSITION('TECH', Name) AS p FROM Account WHERE Name = 'Initech'"));
			assertTrue(column(connection, "SELECT Industry, COUNT(Id) FROM Account WHERE UPPER(Name) LIKE '%E%' GROUP BY Industry").containsAll(List.of("Energy=2", "Retail=1")));
		}
	}

	@Test
	void rowsPastTheFirstPageAreReadThroughQueryMore() throws Exception {
		try (Connection connection = open(";PageSize=2")) {
			List<String> names = column(connection, "SELECT Name FROM Account WHERE CreatedDate < '2025-01-01T00:00:00Z' ORDER BY Name");
			assertEquals(7, names.size());
			assertEquals("Vandelay Industries", names.get(6));
		}
	}

	@Test
	void queryPassthroughSendsTheSoqlAsWritten() throws Exception {
		java.nio.file.Path log = java.nio.file.Files.createTempDirectory("drvlog").resolve("drv.log");
		try (Connection connection = open(";QueryPassthrough=true;Verbosity=2;Logfile=" + log)) {
			assertEquals(List.of("Acme Energy=Energy", "Globex Retail=Retail", "Initech=Technology"),
					column(connection, "SELECT Name, Industry FROM Account WHERE Industry != null ORDER BY Name LIMIT 3"));
			Statement statement = connection.createStatement();
			assertTrue(statement.execute("SELECT Industry, COUNT(Id) FROM Account GROUP BY Industry"));
			assertTrue(statement.getResultSet().next());
			assertEquals(1, statement.executeUpdate("UPDATE Contact SET Email = 'grace@navy.example' WHERE LastName = 'Hopper'"));
			assertEquals(List.of("Acme Energy=Lovelace", "Acme Energy=Hopper"), column(connection, "SELECT Name, (SELECT LastName FROM Contacts) FROM Account WHERE Name = 'Acme Energy'"));
		}
		assertTrue(java.nio.file.Files.readString(log).contains("[Query] Input: SELECT Name, Industry FROM Account"));
	}

	@Test
	void preparedStatementParametersAreBoundToTheirMarkers() throws Exception {
		try (Connection connection = open("")) {
			java.sql.PreparedStatement query = connection.prepareStatement("SELECT Name FROM Account WHERE Industry = ? AND AnnualRevenue > ?");
			query.setString(1, "Energy");
			query.setDouble(2, 1000);
			ResultSet rows = query.executeQuery();
			assertTrue(rows.next() && rows.getString(1).equals("Acme Energy") && rows.next() && rows.getString(1).equals("Sunrise Solar"));
			java.sql.PreparedStatement dated = connection.prepareStatement("SELECT Name FROM Opportunity WHERE CloseDate < ?");
			dated.setDate(1, java.sql.Date.valueOf("2024-10-01"));
			rows = dated.executeQuery();
			assertTrue(rows.next() && rows.getString(1).equals("Acme Pipeline Upgrade") && !rows.next());
			java.sql.PreparedStatement insert = connection.prepareStatement("INSERT INTO Contact (FirstName, LastName, AccountId) VALUES (?, ?, ?)");
			insert.setString(1, "Pat");
			insert.setString(2, "Prepared");
			insert.setString(3, column(connection, "SELECT Id FROM Account WHERE Name = 'Acme Energy'").get(0));
			assertEquals(1, insert.executeUpdate());
			assertEquals(List.of("Pat"), column(connection, "SELECT FirstName FROM Contact WHERE LastName = 'Prepared'"));
			java.sql.PreparedStatement delete = connection.prepareStatement("DELETE FROM Contact WHERE LastName = ?");
			delete.setString(1, "Prepared");
			assertEquals(1, delete.executeUpdate());
		}
	}

	@Test
	void preparedStatementParametersAreBoundInQueryPassthrough() throws Exception {
		try (Connection connection = open(";QueryPassthrough=true")) {
			java.sql.PreparedStatement query = connection.prepareStatement("SELECT Name FROM Account WHERE Industry = ? ORDER BY Name");
			query.setString(1, "Energy");
			ResultSet rows = query.executeQuery();
			assertTrue(rows.next() && rows.getString(1).equals("Acme Energy") && rows.next() && rows.getString(1).equals("Sunrise Solar") && !rows.next());
		}
	}

	@Test
	void systemTablesAreScriptsFilteredByTheWhereClause() throws Exception {
		try (Connection connection = open("")) {
			List<String> views = column(connection, "SELECT TableName FROM sys_tables WHERE TableType = 'VIEW'");
			assertTrue(views.contains("PickListValues"));
			assertTrue(!views.contains("Account"));
			assertTrue(column(connection, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Account'").contains("Industry"));
			assertEquals(List.of("Id=true"), column(connection, "SELECT ColumnName, IsKey FROM sys_tablecolumns WHERE TableName = 'Contact'").stream().filter(row -> row.endsWith("=true")).toList());
			assertEquals(List.of("Account=Salesforce"), column(connection, "SELECT TableName, SchemaName FROM sys_tables WHERE TableName = 'Account'"));
			assertEquals(List.of("Id"), column(connection, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Contact' AND IsKey = 'true'"));
		}
	}

	@Test
	void unknownColumnsAndMalformedSqlGiveTheDriversMessage() throws Exception {
		try (Connection connection = open("")) {
			Statement statement = connection.createStatement();
			assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("SELECT Bogus FROM Account")).getMessage().contains("No such column 'Bogus'"));
			assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("SELEC x FROM")).getMessage().contains("SELEC x FROM"));
		}
	}

	@Test
	void insertUpdateAndDeleteByAnyWhereClauseCountTheRowsTheyChange() throws Exception {
		try (Connection connection = open("")) {
			Statement statement = connection.createStatement();
			assertEquals(1, statement.executeUpdate("INSERT INTO Account (Name, Industry) VALUES ('Zeta Corp', 'Energy')"));
			assertEquals(1, statement.executeUpdate("UPDATE Account SET Industry = 'Retail' WHERE Name = 'Zeta Corp'"));
			assertEquals(List.of("Zeta Corp=Retail"), column(connection, "SELECT Name, Industry FROM Account WHERE Name LIKE 'Zeta%'"));
			assertEquals(1, statement.executeUpdate("DELETE FROM Account WHERE Name LIKE 'Zeta%'"));
			assertEquals(List.of(), column(connection, "SELECT Name FROM Account WHERE Name LIKE 'Zeta%'"));
			assertEquals(1, statement.executeUpdate("UPSERT INTO Product_Line__c (ExternalIdColumn, SKU__c, Name) VALUES ('SKU__c', 'SOL-100', 'Solar Arrays')"));
			assertEquals(List.of("Solar Arrays"), column(connection, "SELECT Name FROM Product_Line__c WHERE SKU__c = 'SOL-100'"));
		}
	}

	@Test
	void anInsertNamingAnExternalIdColumnUpdatesTheRecordWithThatKey() throws Exception {
		try (Connection connection = open("")) {
			Statement statement = connection.createStatement();
			statement.executeUpdate("INSERT INTO Product_Line__c (SKU__c, Name) VALUES ('EXT-7', 'First Line')");
			assertEquals(1, statement.executeUpdate("INSERT INTO Product_Line__c (ExternalIdColumn, SKU__c, Name) VALUES ('SKU__c', 'EXT-7', 'Second Line')"));
			assertEquals(List.of("Second Line"), column(connection, "SELECT Name FROM Product_Line__c WHERE SKU__c = 'EXT-7'"));
		}
	}

	@Test
	void aDeleteByIdAndAnotherColumnDeletesThatRecord() throws Exception {
		try (Connection connection = open("")) {
			Statement statement = connection.createStatement();
			statement.executeUpdate("INSERT INTO Account (Name) VALUES ('Delete By Id')");
			String id = column(connection, "SELECT Id FROM Account WHERE Name = 'Delete By Id'").get(0);
			assertEquals(1, statement.executeUpdate("DELETE FROM Account WHERE Id = '" + id + "' AND Name = 'Delete By Id'"));
			assertEquals(List.of(), column(connection, "SELECT Id FROM Account WHERE Name = 'Delete By Id'"));
		}
	}

	@Test
	void createSchemaWithSoqlWhoseTextHasTheWordLimitKeepsTheWholeQuery() throws Exception {
		try (Connection connection = open("")) {
			ResultSet rows = connection.createStatement().executeQuery("EXEC CreateSchema TableName='LimitView', SOQL='SELECT Id, Name FROM Account WHERE Name != ''Over limit''', WriteToFile='false'");
			assertTrue(rows.next());
			String view = new String(java.util.Base64.getDecoder().decode(rows.getString("FileData")));
			assertTrue(view.contains("internalname='id'") && view.contains("internalname='name'"), view);
		}
	}

	@Test
	void aMultiRowInsertInsertsEveryRow() throws Exception {
		try (Connection connection = open("")) {
			assertEquals(2, connection.createStatement().executeUpdate("INSERT INTO Account (Name, BillingCity) VALUES ('Multi 1', 'X'), ('Multi 2', 'Y')"));
			assertEquals(List.of("Multi 1=X", "Multi 2=Y"), column(connection, "SELECT Name, BillingCity FROM Account WHERE Name LIKE 'Multi%' ORDER BY Name"));
		}
	}

	@Test
	void scopeIdentityAnswersTheIdOfTheLastRowTheConnectionInserted() throws Exception {
		try (Connection connection = open("")) {
			connection.createStatement().executeUpdate("INSERT INTO Account (Name) VALUES ('Scope Corp')");
			assertEquals(column(connection, "SELECT Id FROM Account WHERE Name = 'Scope Corp'"), column(connection, "SELECT SCOPE_IDENTITY() AS lastId"));
		}
	}

	@Test
	void scopeIdentityIsNullBeforeAnInsertAndSetByAnUpsertThatCreatesARow() throws Exception {
		try (Connection connection = open("")) {
			assertEquals(List.of("null"), column(connection, "SELECT SCOPE_IDENTITY()"));
			connection.createStatement().executeUpdate("UPSERT INTO Product_Line__c (ExternalIdColumn, SKU__c, Name) VALUES ('SKU__c', 'SCOPE-1', 'Scope Line')");
			assertEquals(column(connection, "SELECT Id FROM Product_Line__c WHERE SKU__c = 'SCOPE-1'"), column(connection, "SELECT SCOPE_IDENTITY()"));
		}
	}

	@Test
	void salesforceCallsRunAsProcedures() throws Exception {
		try (Connection connection = open("")) {
			assertTrue(column(connection, "EXEC GetRecordCount").contains("Opportunity=4"));
			assertTrue(column(connection, "EXEC Search SOSL='FIND {Initech} IN ALL FIELDS RETURNING Account(Name)'").get(0).contains("\"Name\":\"Initech\""));
			String lead = column(connection, "SELECT Id FROM Lead WHERE LastName = 'Tesla'").get(0);
			assertTrue(column(connection, "EXEC ConvertLead LeadId='" + lead + "', ConvertedStatus='Closed - Converted'").get(0).startsWith("001"));
			connection.createStatement().executeUpdate("INSERT INTO Account (Name) VALUES ('Merge Me')");
			String merged = column(connection, "SELECT Id FROM Account WHERE Name = 'Merge Me'").get(0);
			assertEquals(List.of("001SI0000000007YAA=true"), column(connection, "EXEC Merge ObjectType='Account', MasterRecordId='001SI0000000007YAA', RecordToMergeIds='" + merged + "'"));
			assertTrue(column(connection, "EXEC CreateSchema TableName='Account', WriteToFile='false'").get(0).startsWith("success"));
		}
	}

	@Test
	void createSchemaWithSoqlWritesTheQuerysColumnsAsAView() throws Exception {
		try (Connection connection = open("")) {
			ResultSet rows = connection.createStatement().executeQuery("EXEC CreateSchema TableName='MyView', SOQL='SELECT Id, Name FROM Account', WriteToFile='false'");
			assertTrue(rows.next());
			String view = new String(java.util.Base64.getDecoder().decode(rows.getString("FileData")));
			assertTrue(view.contains("internalname='id'") && view.contains("internalname='name'"), view);
		}
	}

	@Test
	void proceduresRunTheirOwnSoqlWhateverTheConnectionsQueryPassthrough() throws Exception {
		try (Connection connection = open(";QueryPassthrough=true")) {
			ResultSet rows = connection.createStatement().executeQuery("EXEC GetLimitInfo");
			assertTrue(rows.next() && rows.getString("Type").equals("API REQUESTS"));
		}
	}

	@Test
	void anEmptyProcedureResultHasTheScriptsOutputColumns() throws Exception {
		try (Connection connection = open("")) {
			java.sql.ResultSetMetaData columns = connection.createStatement().executeQuery("EXEC GetDeleted ObjectType='Account', StartDate='2020-01-01', EndDate='2020-01-02'").getMetaData();
			assertEquals("Id,DeletedDate", columns.getColumnLabel(1) + "," + columns.getColumnLabel(2));
		}
	}

	@Test
	void refusedWritesLicenceAndUnknownProceduresGiveTheirMessages() throws Exception {
		try (Connection connection = open("")) {
			Statement statement = connection.createStatement();
			assertTrue(assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO Account (Industry) VALUES ('Energy')")).getMessage().contains("Required fields are missing: [Name]"));
			assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("EXEC SYS_ACTIVATELICENSE Key='ABCD-1234'")).getMessage().contains("No license is installed."));
			assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("EXEC NoSuchProcedure")).getMessage().contains("does not exist"));
		}
	}

	@Test
	void theMetadataCacheClearsAndCreateSchemaMayNotWriteAFileWithoutALicence() throws Exception {
		try (Connection connection = open(";Location=" + System.getProperty("java.io.tmpdir"))) {
			assertEquals(List.of("true"), column(connection, "EXEC SYS_CLEARMETADATACACHE"));
			assertTrue(assertThrows(SQLException.class, () -> column(connection, "EXEC CreateSchema TableName='Account', FileName='NoLicence'")).getMessage().contains("diskio"));
		}
	}

	@Test
	void proceduresRunTheirScriptsOperations() throws Exception {
		try (Connection connection = open("")) {
			Statement statement = connection.createStatement();
			statement.executeUpdate("INSERT INTO Lead (LastName, Company) VALUES ('Binned', 'Binned Ltd')");
			String id = column(connection, "SELECT Id FROM Lead WHERE LastName = 'Binned'").get(0);
			statement.executeUpdate("DELETE FROM Lead WHERE Id = '" + id + "'");
			assertTrue(column(connection, "EXEC GetDeleted ObjectType='Lead', StartDate='2020-01-01', EndDate='2099-01-01'").stream().anyMatch(row -> row.contains(id)));
			assertEquals(List.of("true=" + id), column(connection, "EXEC Undelete ID='" + id + "'"));
			assertEquals(List.of(id), column(connection, "SELECT Id FROM Lead WHERE LastName = 'Binned'"));
			assertEquals(List.of("false=$"), column(connection, "EXEC GetUserInformation"));
		}
	}

	@Test
	void inListsGoToTheSoqlAloneAndBesideOtherConditions() throws Exception {
		try (Connection connection = open("")) {
			assertEquals(List.of("Initech", "Umbrella Farms"), column(connection, "SELECT Name FROM Account WHERE BillingCity IN ('Austin','Fresno')"));
			assertEquals(List.of("Acme Energy", "Initech", "Umbrella Farms"), column(connection, "SELECT Name FROM Account WHERE BillingCity IN ('Austin','Fresno') OR Name LIKE 'Acme%' ORDER BY Name"));
		}
	}

	@Test
	void notLikeIsSentAsANegatedLike() throws Exception {
		try (Connection connection = open("")) {
			assertEquals(List.of("Initech"), column(connection, "SELECT Name FROM Account WHERE Name NOT LIKE '%a%' AND CreatedDate < '2025-01-01T00:00:00Z'"));
		}
	}

	@Test
	void subqueryFiltersGoToTheSoqlOrAreResolvedByTheDriver() throws Exception {
		try (Connection connection = open("")) {
			assertEquals(List.of("Acme Energy", "Northwind Banking", "Sunrise Solar"), column(connection, "SELECT Name FROM Account WHERE Id IN (SELECT AccountId FROM Contact) AND CreatedDate < '2025-01-01T00:00:00Z' ORDER BY Name"));
			assertEquals(List.of("Acme Energy", "Initech", "Northwind Banking", "Sunrise Solar"), column(connection, "SELECT Name FROM Account WHERE (Id IN (SELECT AccountId FROM Contact) OR Name = 'Initech') AND CreatedDate < '2025-01-01T00:00:00Z' ORDER BY Name"));
			Statement statement = connection.createStatement();
			statement.executeUpdate("INSERT INTO Account (Name) VALUES ('Temp Corp')");
			statement.executeUpdate("INSERT INTO Account#TEMP (Id) VALUES ('" + column(connection, "SELECT Id FROM Account WHERE Name = 'Temp Corp'").get(0) + "')");
			assertEquals(1, statement.executeUpdate("DELETE FROM Account WHERE Id IN (SELECT Id FROM Account#TEMP)"));
			assertEquals(List.of(), column(connection, "SELECT Name FROM Account WHERE Name = 'Temp Corp'"));
		}
	}

	@Test
	void distinctRowsAreKeptOnceByTheDriver() throws Exception {
		try (Connection connection = open("")) {
			assertEquals(List.of("Energy"), column(connection, "SELECT DISTINCT Industry FROM Account WHERE Industry = 'Energy' AND CreatedDate < '2025-01-01T00:00:00Z'"));
		}
	}

	@Test
	void notBeforeAConditionAndConditionsTheSoqlCannotCarryFilterTheRows() throws Exception {
		try (Connection connection = open("")) {
			assertEquals(List.of("Globex Retail", "Initech"), column(connection, "SELECT Name FROM Account WHERE Rating = 'Hot' AND NOT (Industry = 'Energy' OR Industry = 'Banking') ORDER BY Name"));
			assertEquals(List.of("Northwind Banking"), column(connection, "SELECT Name FROM Account WHERE NumberOfEmployees * 2 > 3000"));
			Statement statement = connection.createStatement();
			statement.executeUpdate("INSERT INTO Account (Name, Rating) VALUES ('Not Hot', 'Cold')");
			statement.executeUpdate("INSERT INTO Account (Name, Rating) VALUES ('Not Cold', 'Hot')");
			assertEquals(1, statement.executeUpdate("DELETE FROM Account WHERE Name LIKE 'Not %' AND NOT Rating = 'Hot'"));
			assertEquals(1, statement.executeUpdate("DELETE FROM Account WHERE Name = 'Not Cold'"));
		}
	}
}
