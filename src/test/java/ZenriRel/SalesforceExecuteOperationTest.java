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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SalesforceExecuteOperationTest {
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
