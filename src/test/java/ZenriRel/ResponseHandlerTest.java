package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ResponseHandlerTest {
    private ServerSocket server;
    private String contentType;
    private String reply;

    @BeforeEach
    void start() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(bytes);
                    out.flush();
                } catch (Exception e) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @AfterEach
    void stop() throws Exception {
        server.close();
    }

    private ConfigMap[] read() throws Exception {
        ConnectionContext options = new ConnectionContext("Salesforce");
        options.setProperty("_serverurl", "http://127.0.0.1:" + server.getLocalPort() + "/services/Soap/c/67.0");
        options.setProperty("_sessionid", "SESSION");
        ApiRequest request = new ApiRequest(new ConfigMap());
        request.setAttribute("connection", options);
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/result";
        return request.execute(new ActionHandler() {
            @Override
            public void execute(ApiRequest r) throws ApiException3 {
                ResponseHandler handler = new ResponseHandler(r, SoapRequestFactory.newXmlRequest(r, url));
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

    @Test
    void anXmlResultGivesItsIdAndJoinsEachErrorField() throws Exception {
        contentType = "application/xml";
        reply = "<results xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\"><result>752A</result>"
            + "<errors><message>Name missing</message><statusCode>REQUIRED_FIELD_MISSING</statusCode></errors>"
            + "<errors><message>Bad date</message><statusCode>INVALID_TYPE</statusCode></errors></results>";
        ConfigMap[] rows = read();

        assertEquals(1, rows.length);
        assertEquals("752A", rows[0].get("Id"));
        assertEquals("Name missing; Bad date", rows[0].get("errors_message"));
        assertEquals("REQUIRED_FIELD_MISSING; INVALID_TYPE", rows[0].get("errors_statuscode"));
        assertEquals("", rows[0].get("errors_fields"));
    }

    @Test
    void aCsvResultGivesOneRowPerLine() throws Exception {
        contentType = "text/csv";
        reply = "\"Id\",\"Success\",\"Created\",\"Error\"\n\"001A\",\"true\",\"true\",\"\"\n\"\",\"false\",\"false\",\"REQUIRED_FIELD_MISSING:Name\"\n";
        ConfigMap[] rows = read();

        assertEquals(2, rows.length);
        assertEquals("001A", rows[0].get("Id"));
        assertEquals("false", rows[1].get("Success"));
        assertEquals("REQUIRED_FIELD_MISSING:Name", rows[1].get("Error"));
    }
}
