package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InsertRequestTest {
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

    private ApiRequest request() {
        ConnectionContext options = new ConnectionContext("Salesforce");
        options.setProperty("_serverurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/c/67.0");
        options.setProperty("_sessionid", "SESSION");
        ApiRequest request = new ApiRequest(new ConfigMap());
        request.setAttribute("connection", options);
        return request;
    }

    private static SoapEnvelopeBuilder.BodyBuilder accountBody(String verb) throws ApiException3 {
        SoapEnvelopeBuilder.BodyBuilder body = AbstractDmlRow.newBody(verb, "urn:enterprise.soap.sforce.com");
        AbstractDmlRow.addSObjectType(body, "Account");
        AbstractDmlRow.addField(body, "Id", "001A");
        AbstractDmlRow.addField(body, "Name", "Acme & Co");
        body.close();
        return body.close();
    }

    private static String result(String verb, String inner) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><" + verb
            + "Response><result>" + inner + "</result></" + verb + "Response></soapenv:Body></soapenv:Envelope>";
    }

    @Test
    void updateSendsTheUpdateCallAndHandsBackEachResult() throws Exception {
        reply = result("update", "<id>001A</id><success>true</success>");
        List<RsbItem> rows = new ArrayList<>();
        request().executeWithOptions(new UpdateRequest(accountBody("update"), false), new ConfigMap(),
            row -> rows.add(((ResultRow) row).getItem()));

        assertEquals("urn:enterprise.soap.sforce.com/update", action.get());
        assertTrue(body.get().contains("<update xmlns=\"urn:enterprise.soap.sforce.com\"><sObjects"), body.get());
        assertTrue(body.get().contains("Acme &amp; Co"), body.get());
        assertTrue(body.get().contains("<sessionId>SESSION</sessionId>"), body.get());
        assertEquals(1, rows.size());
        assertEquals("001A", rows.get(0).getValue("id"));
        assertEquals("true", rows.get(0).getValue("success"));
    }

    @Test
    void everyErrorOfAFailedRecordReachesTheCollector() throws Exception {
        reply = result("create", "<success>false</success><errors><statusCode>REQUIRED_FIELD_MISSING</statusCode>"
            + "<message>Name missing</message></errors><errors><statusCode>INVALID_FIELD</statusCode><message>Bad field</message></errors>");
        List<ConfigMap> rows = new ArrayList<>();
        request().executeWithOptions(new InsertRequest(accountBody("create"), false), new ConfigMap(), rows::add);

        assertEquals("urn:enterprise.soap.sforce.com/create", action.get());
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).count("errors.statusCode"));
        assertEquals("INVALID_FIELD", rows.get(0).getValueAt("errors.statusCode", 1));
    }

    @Test
    void allOrNoneTurnsARecordErrorIntoAnException() throws Exception {
        reply = result("upsert", "<success>false</success><errors><statusCode>DUPLICATE_VALUE</statusCode>"
            + "<message>duplicate value found</message></errors>");
        ApiException3 error = assertThrows(ApiException3.class,
            () -> request().executeWithOptions(new UpsertRequest(accountBody("upsert"), true), new ConfigMap(), row -> { }));

        assertEquals("urn:enterprise.soap.sforce.com/upsert", action.get());
        assertTrue(Strings.getMessage(error).contains("duplicate value found"), Strings.getMessage(error));
    }
}
