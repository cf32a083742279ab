package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BulkJobsThroughDriverTest {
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

	private static List<String> column(String settings, String sql, String name) throws SQLException {
		try (Connection connection = open(settings)) {
			List<String> values = new ArrayList<String>();
			ResultSet rows = connection.createStatement().executeQuery(sql);
			while (rows.next()) {
				values.add(rows.getString(name));
			}
			return values;
		}
	}

	private static String first(String sql, String name) throws SQLException {
		return column("", sql, name).get(0);
	}

	private static String poll(String sql, String name, String done) throws Exception {
		String value = null;
		for (int i = 0; i < 10 && !done.contains("" + value); i++) {
			value = first(sql, name);
		}
		return value;
	}

	private static int update(String settings, String... sql) throws SQLException {
		int count = 0;
		try (Connection connection = open(settings)) {
			for (String each : sql) {
				count = connection.createStatement().executeUpdate(each);
			}
		}
		return count;
	}

	@Test
	void selectsRunThroughBulkJobsThatBulkJobsLists() throws Exception {
		for (String version : new String[] { "v1", "v2" }) {
			assertEquals(List.of("Acme Energy", "Sunrise Solar"), column(";UseBulkAPI=true;BulkAPIVersion=" + version, "SELECT Id, Name FROM Account WHERE Industry = 'Energy'", "Name"));
		}
		List<String> types = column("", "SELECT * FROM BulkJobs", "JobType");
		assertTrue(types.contains("Classic") && types.contains("V2Query"), types.toString());
	}

	@Test
	void aBulkInsertNamingTheExternalIdColumnUpsertsOnThatColumn() throws Exception {
		update(";UseBulkAPI=true;BulkAPIVersion=v1",
			"INSERT INTO Product_Line__c#TEMP (ExternalIdColumn, SKU__c, Name) VALUES ('SKU__c', 'WND-200', 'Wind Turbines Mk2')",
			"INSERT INTO Product_Line__c ([ExternalIdColumn], SKU__c, Name) SELECT [ExternalIdColumn], SKU__c, Name FROM Product_Line__c#TEMP");
		assertEquals(List.of("Wind Turbines Mk2"), column("", "SELECT Name FROM Product_Line__c WHERE SKU__c = 'WND-200'", "Name"));
	}

	@Test
	void insertAndUpdateFromATempTableRunThroughBulkV1AndV2() throws Exception {
		for (String version : new String[] { "v1", "v2" }) {
			String bulk = ";UseBulkAPI=true;BulkAPIVersion=" + version;
			assertEquals(2, update(bulk, "INSERT INTO Account#TEMP (Name) VALUES ('Tmp" + version + " A')", "INSERT INTO Account#TEMP (Name) VALUES ('Tmp" + version + " B')",
					"INSERT INTO Account (Name) SELECT Name FROM Account#TEMP"));
			List<String> ids = column("", "SELECT Id FROM Account WHERE Name LIKE 'Tmp" + version + "%'", "Id");
			assertEquals(2, ids.size());
			assertEquals(2, update(bulk, "INSERT INTO Account#TEMP (Id, Industry) VALUES ('" + ids.get(0) + "', 'Mining')", "INSERT INTO Account#TEMP (Id, Industry) VALUES ('" + ids.get(1)
					+ "', 'Mining')", "UPDATE Account (Id, Industry) SELECT Id, Industry FROM Account#TEMP"));
			assertEquals(List.of("Mining", "Mining"), column("", "SELECT Industry FROM Account WHERE Name LIKE 'Tmp" + version + "%'", "Industry"));
		}
	}

	@Test
	void eachBulkInsertFromATempTableReportsItsRowsAndEmptiesTheTempTable() throws Exception {
		for (String version : new String[] { "v1", "v2" }) {
			String bulk = ";UseBulkAPI=true;BulkAPIVersion=" + version;
			assertEquals(1, update(bulk, "INSERT INTO Account#TEMP (Name) VALUES ('Again" + version + " A')", "INSERT INTO Account (Name) SELECT Name FROM Account#TEMP",
					"INSERT INTO Account#TEMP (Name) VALUES ('Again" + version + " B')", "INSERT INTO Account (Name) SELECT Name FROM Account#TEMP"));
			assertEquals(List.of("Again" + version + " A", "Again" + version + " B"), column("", "SELECT Name FROM Account WHERE Name LIKE 'Again" + version + "%'", "Name"));
		}
	}

	@Test
	void bulkV1ProceduresCreateFillCloseAndReadAJob() throws Exception {
		String job = first("EXEC CreateJob ObjectName='Account', Action='insert', ContentType='XML'", "id");
		String batch = first("EXEC CreateBatch JobId='" + job + "', ContentType='XML', Aggregate='<sObjects xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\">"
				+ "<sObject><Name>V1 One</Name></sObject><sObject><Name>V1 Two</Name></sObject></sObjects>'", "id");
		assertEquals("Closed", first("EXEC CloseJob JobId='" + job + "'", "state"));
		assertEquals(List.of(batch), column("", "EXEC GetJobBatchIds JobID='" + job + "'", "id"));
		assertEquals("Completed", poll("EXEC GetBatch JobID='" + job + "', BatchID='" + batch + "'", "state", "Completed,Failed"));
		assertEquals(List.of("true", "true"), column("", "EXEC GetBatchResults JobId='" + job + "', BatchId='" + batch + "'", "success"));
		assertEquals("2", first("EXEC GetJob JobId='" + job + "'", "numberRecordsProcessed"));
		String other = first("EXEC CreateJob ObjectName='Contact', Action='insert', ContentType='XML'", "id");
		assertEquals("Aborted", first("EXEC AbortJob JobId='" + other + "'", "state"));
		assertEquals(List.of("Acme Energy", "Sunrise Solar"), column("", "EXEC QueryBatch Query='SELECT Name FROM Account WHERE Industry = ''Energy'''", "Name"));
	}

	@Test
	void aBatchRecordLeftWithoutAFieldShowsNoValueThere() throws Exception {
		String job = first("EXEC CreateJob ObjectName='Account', Action='insert', ContentType='XML'", "id");
		String batch = first("EXEC CreateBatch JobId='" + job + "', ContentType='XML', Aggregate='<sObjects xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\">"
				+ "<sObject><Name>R1</Name></sObject><sObject><Industry>Retail</Industry></sObject></sObjects>'", "id");
		assertEquals(java.util.Arrays.asList("R1", null), column("", "EXEC GetBatchRecords JobId='" + job + "', BatchId='" + batch + "'", "Name"));
	}

	@Test
	void jobProceduresAnswerTheirDeclaredColumns() throws Exception {
		String job = first("EXEC CreateJob ObjectName='Account', Action='insert', ContentType='XML'", "JobID");
		assertEquals(List.of("Account"), column("", "EXEC GetJob JobId='" + job + "'", "ObjectName"));
		assertEquals(List.of(job), column("", "EXEC CloseJob JobId='" + job + "'", "JobID"));
	}

	@Test
	void aCsvJobsResultsAndRecordsAreReadAsCsv() throws Exception {
		String job = first("EXEC CreateJob ObjectName='Account', Action='insert', ContentType='CSV'", "id");
		String batch = first("EXEC CreateBatch JobId='" + job + "', ContentType='CSV', Aggregate='Name,BillingCity\nCsv One,X\n,Y\n'", "id");
		assertEquals("Completed", poll("EXEC GetBatch JobID='" + job + "', BatchID='" + batch + "'", "state", "Completed,Failed"));
		assertEquals(List.of("true", "false"), column("", "EXEC GetBatchResults JobId='" + job + "', BatchId='" + batch + "'", "success"));
		assertEquals(List.of("X", "Y"), column("", "EXEC GetBatchRecords JobId='" + job + "', BatchId='" + batch + "'", "BillingCity"));
	}

	@Test
	void bulkV2ProceduresRunAnIngestAndAQueryJob() throws Exception {
		Path csv = Files.writeString(Files.createTempFile("v2", ".csv"), "Name\nV2 One\nV2 Two\n");
		String job = first("EXEC CreateJobV2 ObjectName='Account', Action='insert'", "id");
		String url = "services/data/v67.0/jobs/ingest/" + job + "/batches";
		assertEquals("true", first("EXEC UploadJobDataV2 ContentUrl='" + url + "', CSVFilePath='" + csv + "'", "Uploaded"));
		assertEquals("true", first("EXEC CloseJobV2 JobId='" + job + "', State='UploadComplete'", "Closed"));
		assertEquals("JobComplete", poll("EXEC GetJobInfoV2 JobId='" + job + "'", "state", "JobComplete,Failed"));
		assertEquals(List.of("V2 One", "V2 Two"), column("", "SELECT * FROM JobRecordResultsV2 WHERE JobId='" + job + "'", "RowFromOriginalCSV"));
		String query = first("EXEC CreateJobV2 Action='query', Query='SELECT Name FROM Account WHERE Industry = ''Energy'''", "id");
		assertEquals("JobComplete", poll("EXEC GetJobInfoV2 JobId='" + query + "', JobType='QUERY'", "state", "JobComplete,Failed"));
		assertTrue(first("EXEC QueryResultsV2 JobId='" + query + "', Encoding='NONE'", "FileData").contains("Acme Energy"));
		for (String id : new String[] { job, query }) {
			assertEquals("true", first("EXEC DeleteJobV2 JobId='" + id + "'", "Deleted"));
		}
	}

	@Test
	void aBatchWithAnUnknownFieldFailsWithTheServerMessage() throws Exception {
		String job = first("EXEC CreateJob ObjectName='Account', Action='insert', ContentType='XML'", "id");
		String batch = first("EXEC CreateBatch JobId='" + job + "', ContentType='XML', Aggregate='<sObjects xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\">"
				+ "<sObject><Name>Bad</Name><Bogus__c>x</Bogus__c></sObject></sObjects>'", "id");
		assertEquals("Failed", poll("EXEC GetBatch JobID='" + job + "', BatchID='" + batch + "'", "state", "Completed,Failed"));
		assertEquals("InvalidBatch : Field name not found : Bogus__c", first("EXEC GetBatch JobID='" + job + "', BatchID='" + batch + "'", "stateMessage"));
		Path csv = Files.writeString(Files.createTempFile("bad", ".csv"), "Name,Bogus__c\nBad,x\n");
		String v2 = first("EXEC CreateJobV2 ObjectName='Account', Action='insert'", "id");
		first("EXEC UploadJobDataV2 ContentUrl='services/data/v67.0/jobs/ingest/" + v2 + "/batches', CSVFilePath='" + csv + "'", "Uploaded");
		first("EXEC CloseJobV2 JobId='" + v2 + "', State='UploadComplete'", "Closed");
		assertEquals("Failed", poll("EXEC GetJobInfoV2 JobId='" + v2 + "'", "state", "JobComplete,Failed"));
		assertEquals("InvalidBatch : Field name not found : Bogus__c", first("EXEC GetJobInfoV2 JobId='" + v2 + "'", "errorMessage"));
	}
}
