package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SalesforceExecuteOperationTest {
    private static StandIn salesforce;
    private static ConnectionContext connection;

    @BeforeAll
    static void startStandIn() throws Exception {
        salesforce = StandIn.start();
        connection = new ConnectionContext("Salesforce");
        connection.setProperty("LoginURL", salesforce.loginUrl());
        connection.setProperty("User", salesforce.user);
        connection.setProperty("Password", salesforce.password);
    }

    @AfterAll
    static void stopStandIn() {
        salesforce.close();
    }

    private static ConfigMap[] run(String operation, String... inputs) throws Exception {
        ConfigMap values = new ConfigMap();
        values.put("operationname", operation);
        for (int i = 0; i < inputs.length; i += 2) {
            values.put(inputs[i], inputs[i + 1]);
        }
        ApiRequest request = new ApiRequest(values);
        request.setAttribute("connection", connection);
        return request.execute(new SalesforceExecuteOperation(), new ConfigMap(values));
    }

    @Test
    void aV2QueryJobCompletesAsPolledAndPagesItsResults() throws Exception {
        String job = run("salesforceCreateJobV2", "Action", "query", "Query", "SELECT Name FROM Contact WHERE Birthdate != null OR LastName = 'Turing' ORDER BY Name")[0].get("id");
        assertEquals("InProgress", run("salesforceGetJobInfoV2", "JobId", job, "JobType", "QUERY")[0].get("state"));
        ConfigMap info = run("salesforceGetJobInfoV2", "JobId", job, "JobType", "QUERY")[0];
        assertEquals("JobComplete", info.get("state"));
        assertEquals("Contact", info.get("ObjectName"));

        ConfigMap[] pages = run("salesforceQueryParallelResultsV2", "JobId", job);
        assertEquals(2, pages.length);
        assertEquals("2", pages[1].get("ResultLocator"));
        ConfigMap first = run("salesforceQueryResultsV2", "JobId", job)[0];
        assertEquals("2", first.get("Locator"));
        assertEquals("\"Name\"\n\"Ada Lovelace\"\n\"Alan Turing\"\n", first.get("FileData"));
    }

    @Test
    void recordCountsAreReadPerTable() throws Exception {
        ConfigMap[] rows = run("salesforceGetRecordCount", "TableSet", "Lead, User");
        assertEquals("Lead", rows[0].get("TableName"));
        assertEquals("2", rows[0].get("RowCount"));
        assertEquals("1", rows[1].get("RowCount"));
    }

    @Test
    void aMultipartUpsertJobSplitsSuccessfulAndFailedRecords() throws Exception {
        java.nio.file.Path csv = java.nio.file.Files.createTempFile("upsert", ".csv");
        java.nio.file.Files.writeString(csv, "Name,SKU__c,Price__c\nSolar Panels Mk2,SOL-100,249\nBroken,BRK-1,free\n");
        String job = run("salesforceCreateJobV2", "Action", "upsert", "ObjectName", "Product_Line__c", "ExternalIdColumn", "SKU__c",
            "MultiPartRequest", "true", "CSVFilePath", csv.toString())[0].get("id");
        run("salesforceGetJobInfoV2", "JobId", job, "JobType", "INGEST");
        assertEquals("JobComplete", run("salesforceGetJobInfoV2", "JobId", job, "JobType", "INGEST")[0].get("state"));

        ConfigMap[] done = run("salesforceJobRecordResultsV2", "JobId", job, "ResultType", "successfulResults");
        assertEquals(1, done.length);
        assertEquals("false", done[0].get("Created"));
        ConfigMap[] failed = run("salesforceJobRecordResultsV2", "JobId", job, "ResultType", "failedResults");
        assertTrue(failed[0].get("Error").startsWith("INVALID_TYPE_ON_FIELD_IN_RECORD"), failed[0].get("Error"));
        assertEquals("true", run("salesforceDeleteJobV2", "JobId", job)[0].get("Deleted"));
        assertThrows(ApiException3.class, () -> run("salesforceGetJobInfoV2", "JobId", job, "JobType", "INGEST"));
    }

    @Test
    void aResultRecordWithALineBreakInAQuotedValueStaysOneRow() throws Exception {
        java.nio.file.Path csv = java.nio.file.Files.createTempFile("upsert", ".csv");
        java.nio.file.Files.writeString(csv, "Name,SKU__c,Price__c\n\"Solar\nArrays\",SOL-200,249\n");
        String job = run("salesforceCreateJobV2", "Action", "upsert", "ObjectName", "Product_Line__c", "ExternalIdColumn", "SKU__c",
            "MultiPartRequest", "true", "CSVFilePath", csv.toString())[0].get("id");
        run("salesforceGetJobInfoV2", "JobId", job, "JobType", "INGEST");
        assertEquals("JobComplete", run("salesforceGetJobInfoV2", "JobId", job, "JobType", "INGEST")[0].get("state"));

        ConfigMap[] done = run("salesforceJobRecordResultsV2", "JobId", job, "ResultType", "successfulResults");
        assertEquals(1, done.length);
        assertEquals("\"Solar\nArrays\",SOL-200,249", done[0].get("RowFromOriginalCSV"));
    }

    private HttpServer server;
    private final AtomicReference<String> action = new AtomicReference<>();
    private final AtomicReference<String> body = new AtomicReference<>();
    private String reply;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/Soap/c/67.0", exchange -> {
            action.set(exchange.getRequestHeaders().getFirst("SOAPAction"));
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private ApiRequest request(String operation) {
        ConnectionContext options = new ConnectionContext("Salesforce");
        options.setProperty("_serverurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/c/67.0");
        options.setProperty("_sessionid", "SESSION");
        ConfigMap inputs = new ConfigMap();
        inputs.put("operationname", operation);
        inputs.put("ObjectType", "Account");
        inputs.put("StartDate", "2026-12-01T00:00:00Z");
        inputs.put("EndDate", "2026-12-02T00:00:00Z");
        ApiRequest request = new ApiRequest(inputs);
        request.setAttribute("connection", options);
        return request;
    }

    private static String envelope(String inner) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + inner
            + "</soapenv:Body></soapenv:Envelope>";
    }

    @Test
    void aNameWithoutHandlerSendsTheCallItStandsFor() throws Exception {
        reply = envelope("<getUpdatedResponse><result><ids>001A</ids><ids>001B</ids><latestDateCovered>2026-12-02T00:00:00Z</latestDateCovered></result></getUpdatedResponse>");
        ConfigMap[] rows = request("salesforceGetUpdated").execute(new SalesforceExecuteOperation(), new ConfigMap(request("salesforceGetUpdated").getInputs()));

        assertEquals("urn:enterprise.soap.sforce.com/getUpdated", action.get());
        assertTrue(body.get().contains("<sObjectType>Account</sObjectType>"), body.get());
        assertEquals(2, rows.length);
        assertEquals("001A", rows[0].get("Id"));
        assertEquals("001B", rows[1].get("Id"));
    }

    @Test
    void aNameWithAHandlerRunsThatHandler() throws Exception {
        reply = envelope("<getDeletedResponse><result><deletedRecords><deletedDate>2026-12-01T10:00:00.000Z</deletedDate><id>001D</id></deletedRecords></result></getDeletedResponse>");
        ConfigMap[] rows = request("SalesforceGetDeleted").execute(new SalesforceExecuteOperation(), new ConfigMap(request("SalesforceGetDeleted").getInputs()));

        assertEquals("urn:enterprise.soap.sforce.com/getDeleted", action.get());
        assertEquals(1, rows.length);
        assertEquals("001D", rows[0].get("id"));
    }

    @Test
    void anUnknownNameIsRefused() {
        ApiException3 error = assertThrows(ApiException3.class, () -> new SalesforceExecuteOperation().execute(request("salesforceNoSuchThing")));
        assertTrue(Strings.getMessage(error).contains("salesforceNoSuchThing"), Strings.getMessage(error));
    }

    @Test
    void csvCellsKeepQuotedSeparatorsAndQuotes() {
        assertArrayEquals(new String[] {"001A", "a, \"b\"", ""}, SalesforceExecuteOperation.splitCsv("001A,\"a, \"\"b\"\"\","));
    }
}
