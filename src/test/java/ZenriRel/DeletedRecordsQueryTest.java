package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

class DeletedRecordsQueryTest {
    @Test
    void deletedRecordsComeFromQueryAllWithTheSelectedColumns() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/Soap/c/67.0", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><queryAllResponse>"
                + "<result><done>true</done><records><sf:Id xmlns:sf=\"urn:sobject.enterprise.soap.sforce.com\">001A</sf:Id></records>"
                + "<records><sf:Id xmlns:sf=\"urn:sobject.enterprise.soap.sforce.com\">001B</sf:Id></records><size>2</size></result>"
                + "</queryAllResponse></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            ConnectionContext options = new ConnectionContext("Salesforce");
            options.setProperty("_serverurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/c/67.0");
            options.setProperty("_sessionid", "SESSION");
            ApiRequest request = new ApiRequest(new ConfigMap());
            request.setAttribute("connection", options);
            request.setAttribute("query", SelectQuery.parse("SELECT Id FROM Account"));
            DeletedRecordsQuery deleted = new DeletedRecordsQuery();
            deleted.setSelectColumns("Id,SystemModstamp");

            ConfigMap[] rows = request.execute(deleted, new ConfigMap());

            assertTrue(body.get().contains("<queryString>SELECT Id,SystemModstamp FROM Account WHERE IsDeleted = true</queryString>"), body.get());
            assertEquals(2, rows.length);
            assertEquals("001B", rows[1].get("id"));
        } finally {
            server.stop(0);
        }
    }
}
