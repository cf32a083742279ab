package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ResponseBodyHandlerTest {
    private HttpServer server;
    private String contentType;
    private byte[] reply;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/result", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private ConfigMap[] read() throws Exception {
        ConnectionContext options = new ConnectionContext("Salesforce");
        options.setProperty("_serverurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/c/67.0");
        options.setProperty("_sessionid", "SESSION");
        ApiRequest request = new ApiRequest(new ConfigMap());
        request.setAttribute("connection", options);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/result";
        return request.execute(new ActionHandler() {
            @Override
            public void execute(ApiRequest r) throws ApiException3 {
                ResponseBodyHandler handler = new ResponseBodyHandler(r, SoapRequestFactory.newXmlRequest(r, url));
                try {
                    handler.send();
                    handler.finishParsing();
                } finally {
                    handler.close();
                }
            }

            @Override
            public String getOperationName() {
                return null;
            }
        }, new ConfigMap());
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("attachment.bin"));
            zip.write(new byte[] { 1, 2, 3 });
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    void aZippedBatchRequestIsReadFromItsRequestTxtEntry() throws Exception {
        contentType = "zip/csv";
        reply = zip("request.txt", "\"Id\",\"Name\"\n\"001A\",\"Acme\"\n\"001B\",\"\"\n");
        ConfigMap[] rows = read();

        assertEquals(2, rows.length);
        assertEquals("001A", rows[0].get("Id"));
        assertEquals("Acme", rows[0].get("Name"));
        assertEquals("001B", rows[1].get("Id"));
        assertNull(rows[1].get("Name"));
    }

    @Test
    void anXmlBatchRequestGivesOneRowPerSObject() throws Exception {
        contentType = "application/xml";
        reply = ("<sObjects xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\"><sObject><Id>001A</Id><Name>Acme</Name></sObject>"
            + "<sObject><Id>001B</Id><Name>Globex</Name></sObject></sObjects>").getBytes(StandardCharsets.UTF_8);
        ConfigMap[] rows = read();

        assertEquals(2, rows.length);
        assertEquals("Globex", rows[1].get("Name"));
    }

    @Test
    void aZipWithoutRequestTxtFails() throws Exception {
        contentType = "zip/csv";
        reply = zip("other.txt", "\"Id\"\n\"001A\"\n");
        Exception e = assertThrows(Exception.class, this::read);
        assertTrue(String.valueOf(e.getMessage()).contains("request.txt"), e.getMessage());
    }
}
