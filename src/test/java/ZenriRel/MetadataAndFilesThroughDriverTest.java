package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataAndFilesThroughDriverTest {
	static StandIn standIn;
	static final String APP = ";OAuthClientId=3MVG9standin.client.id;OAuthClientSecret=standin-client-secret";

	@BeforeAll
	static void start() throws Exception {
		standIn = StandIn.start();
	}

	@AfterAll
	static void stop() {
		standIn.close();
	}

	static Connection open(String settings) throws Exception {
		return DriverManager.getConnection("jdbc:salesforce:LoginURL=" + standIn.loginUrl() + ";" + settings);
	}

	static Connection basic() throws Exception {
		return open("AuthScheme=Basic;User=" + standIn.user + ";Password=" + standIn.password);
	}

	static List<String> column(Connection c, String sql, String column) throws Exception {
		List<String> values = new ArrayList<String>();
		ResultSet rows = c.createStatement().executeQuery(sql);
		while (rows.next()) {
			values.add(rows.getString(column));
		}
		return values;
	}

	static String first(Connection c, String sql, String column) throws Exception {
		return row(c, sql).get(column);
	}

	static Map<String, String> row(Connection c, String sql) throws Exception {
		ResultSet rows = c.createStatement().executeQuery(sql);
		assertTrue(rows.next(), sql);
		Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
			row.put(rows.getMetaData().getColumnLabel(i), rows.getString(i));
		}
		return row;
	}

	@Test
	void metadataCustomFieldRetrieveDeployAndDetails() throws Exception {
		Path dir = Files.createTempDirectory("mdapi");
		try (Connection c = basic()) {
			assertEquals("true", first(c, "EXEC CreateCustomField ObjectName='Account', FieldName='Rating__c', Label='Rating', Type='Text', Length='20'", "Success"));
			c.createStatement().executeUpdate("UPDATE Account SET Rating__c = 'Hot' WHERE Name = 'Initech'");
			assertEquals("Hot", first(c, "SELECT Rating__c FROM Account WHERE Name = 'Initech'", "Rating__c"));
			String zip = first(c, "EXEC MetadataRetrieve SpecificFiles='objects/Product_Line__c.object', SinglePackage='true', DownloadLocation='" + dir + "'", "FullPath");
			assertTrue(Files.size(Path.of(zip)) > 0);
			Map<String, String> deploy = row(c, "EXEC MetadataDeploy FullPath='" + zip + "'");
			assertEquals("Succeeded", deploy.get("Status"));
			assertEquals("Product_Line__c", first(c, "EXEC MetadataDeployDetails JobId='" + deploy.get("JobId") + "'", "ComponentSuccesses_fullName"));
		}
	}

	@Test
	void createAlterAndDropTableWorkOnCustomObjects() throws Exception {
		try (Connection c = basic()) {
			Statement s = c.createStatement();
			s.executeUpdate("CREATE TABLE Gadget__c (Name VARCHAR(80), Price__c DOUBLE)");
			s.executeUpdate("ALTER TABLE Gadget__c ADD Color__c VARCHAR(20)");
			s.executeUpdate("INSERT INTO Gadget__c (Name, Price__c, Color__c) VALUES ('Sprocket', 9.5, 'Red')");
			assertEquals("Red", first(c, "SELECT Name, Color__c FROM Gadget__c", "Color__c"));
			s.executeUpdate("DROP TABLE Gadget__c");
			assertEquals(List.of(), column(c, "SELECT TableName FROM sys_tables WHERE TableName = 'Gadget__c'", "TableName"));
		}
	}

	@Test
	void picklistValuesAndFormulas() throws Exception {
		try (Connection c = basic()) {
			List<String> stages = column(c, "SELECT * FROM PickListValues WHERE TableName = 'Opportunity'", "ID");
			assertEquals(5, stages.size());
			assertTrue(stages.contains("StageName|Closed Won"));
			assertEquals("true", first(c, "SELECT * FROM PickListValues WHERE TableName = 'Opportunity'", "PickList_IsDefault"));
			assertEquals("FirstName & \" \" & LastName", first(c, "SELECT * FROM Formulas WHERE TableName = 'Contact'", "Formula"));
			assertTrue(column(c, "SELECT * FROM TableRelationships WHERE TableName = 'Account'", "RelationshipName").contains("Contacts"));
		}
	}

	@Test
	void reportTablesRunTheReport() throws Exception {
		try (Connection c = open("IncludeReports=true;AuthScheme=Basic;User=" + standIn.user + ";Password=" + standIn.password)) {
			assertEquals(List.of("Opportunity_List"), column(c, "SELECT TableName FROM sys_tables WHERE TableName = 'Opportunity_List'", "TableName"));
			assertEquals(List.of("250000", "480000", "1200000", "90000"), column(c, "SELECT * FROM Opportunity_List", "Amount"));
			assertEquals(List.of("250000", "90000"), column(c, "SELECT * FROM Opportunity_List WHERE NativeFilterDate = 'CloseDate' AND NativeFilterStartDate = '2024-06-01' AND NativeFilterEndDate = '2024-12-31'", "Amount"));
			assertEquals(List.of("250000", "480000", "1200000"), column(c, "SELECT Name, Amount FROM Opportunity_List WHERE Amount > 200000", "Amount"));
			assertThrows(SQLException.class, () -> column(c, "SELECT Name FROM Opportunity_List WHERE Amount IN (SELECT Amount FROM Opportunity)", "Name"));
		}
	}

	@Test
	void summaryReportGivesItsAggregatesPerGroup() throws Exception {
		try (Connection c = open("IncludeReports=true;AuthScheme=Basic;User=" + standIn.user + ";Password=" + standIn.password)) {
			String sql = "SELECT * FROM Opportunities_by_Stage";
			assertEquals(List.of("Closed Lost", "Closed Won", "Negotiation/Review", "Prospecting"), column(c, sql, "Stage"));
			assertEquals(List.of("90000", "250000", "480000", "1200000"), column(c, sql, "Sum of Amount"));
			assertEquals(List.of("1", "1", "1", "1"), column(c, sql, "Record Count"));
		}
	}

	@Test
	void orderItemsRestInsertsOneOrderWithItsItemsAndReadsThemBack() throws Exception {
		try (Connection c = open("EnableOrderAPI=true;AuthScheme=Basic;User=" + standIn.user + ";Password=" + standIn.password)) {
			String columns = "OrderExternalId, OrderAccountId, OrderStatus, OrderEffectiveDate, Product_Line__c, Quantity, UnitPrice";
			String account = first(c, "SELECT Id FROM Account WHERE Name = 'Acme Energy'", "Id");
			for (int quantity = 71; quantity <= 72; quantity++) {
				c.createStatement().executeUpdate("INSERT INTO OrderItemsRest#TEMP (" + columns + ") VALUES ('ord-T', '" + account + "', 'Draft', '2026-12-02', null, " + quantity + ", 5)");
			}
			assertEquals(2, c.createStatement().executeUpdate("INSERT INTO OrderItemsRest (" + columns + ") SELECT " + columns + " FROM OrderItemsRest#TEMP"));
			String order = first(c, "SELECT OrderId FROM OrderItem WHERE Quantity = 71", "OrderId");
			String items = "SELECT Quantity, OrderAccountId FROM OrderItemsRest WHERE OrderId = '" + order + "'";
			assertEquals(List.of("71", "72"), column(c, items, "Quantity"));
			assertEquals(List.of(account, account), column(c, items, "OrderAccountId"));
		}
	}

	@Test
	void picklistValueDependencyFollowsTheRecords() throws Exception {
		try (Connection c = basic()) {
			assertEquals(List.of("Customer - Direct", "Partner", "Prospect", "Customer - Channel", "Prospect", "Other"),
					column(c, "SELECT * FROM PicklistValueDependency WHERE TableName = 'Account'", "DependentValue"));
			assertEquals(6, column(c, "SELECT * FROM PicklistValueDependency WHERE TableName = 'Account' AND ColumnName = 'Rating'", "DependentOn").size());
		}
	}

	@Test
	void jdbcColumnsStandInTheirPlaces() throws Exception {
		try (Connection c = basic()) {
			ResultSet rows = c.getMetaData().getColumns(null, null, "Account", null);
			assertTrue(rows.next());
			assertEquals("Id 1 NO null", rows.getString("COLUMN_NAME") + " " + rows.getInt("ORDINAL_POSITION") + " " + rows.getString("IS_NULLABLE") + " " + rows.getString("SCOPE_CATALOG"));
		}
	}

	@Test
	void filesUploadAndDownload() throws Exception {
		String data = Base64.getEncoder().encodeToString("hello file".getBytes("UTF-8"));
		try (Connection c = basic()) {
			String account = first(c, "SELECT Id FROM Account WHERE Name = 'Globex Retail'", "Id");
			assertEquals("true", first(c, "EXEC UploadAttachment ObjectId='" + account + "', Base64Data='" + data + "', FileName='a.txt'", "Success"));
			assertEquals("hello file", first(c, "EXEC DownloadAttachment ObjectId='" + account + "', Encoding='NONE'", "FileData"));
			first(c, "EXEC UploadDocument Base64Data='" + data + "', Name='doc.txt', FolderId='" + account + "'", "Id");
			assertEquals("hello file", first(c, "EXEC DownloadDocument Name='doc.txt', Encoding='NONE'", "FileData"));
			String document = first(c, "EXEC UploadContentDocument Base64Data='" + data + "', Title='Notes', FileExtension='txt', LinkedObjectId='" + account + "'", "ContentDocumentId");
			assertEquals(document, first(c, "SELECT ContentDocumentId FROM ContentDocumentLink WHERE LinkedEntityId = '" + account + "'", "ContentDocumentId"));
			Map<String, String> download = row(c, "EXEC DownloadContentDocument Title='Notes', Encoding='NONE'");
			assertEquals(document, download.get("FileId"));
			assertEquals("hello file", download.get("FileData"));
		}
	}

	@Test
	void oauthSchemesOktaAndAzureAdSignIn() throws Exception {
		String keystore = System.getProperty("javax.net.ssl.trustStore");
		for (String settings : new String[] { "AuthScheme=OAuthPassword;User=" + standIn.user + ";Password=" + standIn.password + APP,
				"AuthScheme=OAuthClient" + APP,
				"AuthScheme=OAuthJWT;OAuthJWTCert=" + keystore + ";OAuthJWTCertPassword=standin;OAuthJWTSubject=" + standIn.user + APP,
				"AuthScheme=Okta;User=" + standIn.user + ";Password=" + standIn.password + ";SSOProperties='Domain=" + standIn.loginUrl().substring(8) + ";'",
				"AuthScheme=AzureAD;User=" + standIn.user + ";Password=" + standIn.password + APP + ";SSOLoginURL=" + standIn.loginUrl() + "/contoso/oauth2/token"
						+ ";SSOProperties='Resource=https://standin.example;SSOExchangeUrl=" + standIn.loginUrl() + "/services/oauth2/token'" }) {
			try (Connection c = open(settings)) {
				assertEquals("Houston", first(c, "SELECT BillingCity FROM Account WHERE Name = 'Acme Energy'", "BillingCity"), settings);
			}
		}
	}

	@Test
	void oauthProceduresRunTheCodeFlow() throws Exception {
		try (Connection c = open("AuthScheme=OAuth;CallbackURL=http://localhost:33333" + APP)) {
			String url = first(c, "EXEC GetOAuthAuthorizationUrl CallbackUrl='http://localhost:33333'", "url");
			assertTrue(url.startsWith(standIn.loginUrl() + "/services/oauth2/authorize?"), url);
			HttpURLConnection authorize = (HttpURLConnection) new URL(url).openConnection();
			authorize.setInstanceFollowRedirects(false);
			String code = authorize.getHeaderField("Location").replaceFirst(".*code=", "");
			String refresh = first(c, "EXEC GetOAuthAccessToken AuthMode='WEB', Verifier='" + code + "', CallbackUrl='http://localhost:33333'", "OAuthRefreshToken");
			assertTrue(first(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='" + refresh + "'", "OAuthAccessToken").startsWith("00D"));
		}
	}

	@Test
	void initiateOAuthGetAndRefreshSignsInThroughTheBrowserAndRefreshesARefusedToken() throws Exception {
		Path file = Files.createTempDirectory("oauth").resolve("settings.txt");
		int port;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String settings = "AuthScheme=OAuthPKCE;InitiateOAuth=GETANDREFRESH;CallbackURL=http://localhost:" + port + ";OAuthSettingsLocation=" + file + APP;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		java.io.PrintStream console = System.out;
		System.setOut(new java.io.PrintStream(printed, true));
		Thread browser = new Thread(() -> {
			try {
				while (!printed.toString().contains("https://")) {
					Thread.sleep(100);
				}
				HttpURLConnection authorize = (HttpURLConnection) new URL(printed.toString().replaceFirst("(?s).*?(https://\\S+).*", "$1")).openConnection();
				authorize.setInstanceFollowRedirects(false);
				new URL(authorize.getHeaderField("Location")).openStream().close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		browser.setDaemon(true);
		browser.start();
		try (Connection c = open(settings)) {
			assertEquals("Houston", first(c, "SELECT BillingCity FROM Account WHERE Name = 'Acme Energy'", "BillingCity"));
		} finally {
			System.setOut(console);
		}
		String token = Files.readString(file).replaceFirst(".*_persist_oauthaccesstoken=([^;]*);.*", "$1");
		HttpURLConnection revoke = (HttpURLConnection) new URL(standIn.loginUrl() + "/services/oauth2/revoke?token=" + java.net.URLEncoder.encode(token, "UTF-8")).openConnection();
		assertEquals(200, revoke.getResponseCode());
		try (Connection c = open(settings)) {
			assertEquals("Houston", first(c, "SELECT BillingCity FROM Account WHERE Name = 'Acme Energy'", "BillingCity"));
		}
		assertTrue(!Files.readString(file).contains(token) && Files.readString(file).contains("_persist_oauthrefreshtoken="), Files.readString(file));
	}
}
