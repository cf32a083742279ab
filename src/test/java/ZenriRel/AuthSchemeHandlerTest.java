package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuthSchemeHandlerTest {
    private HttpServer server;
    private final AtomicReference<String> received = new AtomicReference<>();

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/oauth2/token", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, 200, "application/json", "{\"access_token\":\"tok123\",\"instance_url\":\"https://na1.example.com\"}");
        });
        server.createContext("/services/Soap/c/67.0", exchange -> reply(exchange, 500, "text/xml; charset=utf-8",
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
                + "<faultcode>sf:INVALID_SESSION_ID</faultcode><faultstring>INVALID_SESSION_ID: Invalid Session ID found</faultstring>"
                + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>"));
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int status, String type, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    void passwordGrantStoresTheSessionOnTheConnection() throws Exception {
        BindOptions options = new BindOptions("Salesforce");
        options.setProperty("AuthScheme", "OAuthPassword");
        options.setProperty("OAuthAccessTokenUrl", baseUrl() + "/services/oauth2/token");
        options.setProperty("OAuthClientId", "client");
        options.setProperty("User", "me@example.com");
        options.setProperty("Password", "secret");
        options.setProperty("SecurityToken", "TOKEN");
        ApiRequest request = new ApiRequest(new ConfigMap());
        request.setAttribute("connection", options);

        new AuthSchemeHandler().execute(request);

        assertEquals("tok123", options.get("_sessionid"));
        assertEquals("https://na1.example.com", options.get("_serverurl"));
        assertTrue(received.get().startsWith("grant_type=password&client_id=client"));
        assertTrue(received.get().contains("username=me%40example.com&password=secretTOKEN"));
    }

    @Test
    void soapFaultKeepsItsCodeAndMessage() {
        RequestInfo info = new RequestInfo(new PropertyMap(), null);
        SoapRunner runner = new SoapRunner(info, null, null);
        runner.request().setTarget(baseUrl() + "/services/Soap/c/67.0");
        Hashtable<String, String[]> paths = new Hashtable<>();
        paths.put("errorcodepath", new String[] {"/Envelope/Body/Fault/faultcode"});
        paths.put("errormessagepath", new String[] {"/Envelope/Body/Fault/faultstring"});
        runner.request().setPaths(paths);
        runner.setBody("<Envelope/>");

        ApiException3 e = assertThrows(ApiException3.class, runner::run);
        assertEquals("sf:INVALID_SESSION_ID", e.getCode());
        assertTrue(e.getMessage().contains("Invalid Session ID found"));
    }

    @Test
    void jsonRowsAreTakenPerArrayItem() throws Exception {
        JsonResultHandler handler = new JsonResultHandler(new ApiRequest(new ConfigMap()));
        handler.selectNode(null, "/json/records", true);
        char[] text = "{\"records\":[{\"Id\":\"1\",\"Name\":\"A\"},{\"Id\":\"2\",\"Name\":\"B\"}]}".toCharArray();
        handler.reset();
        handler.characters(text, 0, text.length);
        handler.finish();

        assertEquals(2, handler.getRows().size());
        assertEquals("B", ((ConfigMap) handler.getRows().get(1)).get("Name"));
    }
}
