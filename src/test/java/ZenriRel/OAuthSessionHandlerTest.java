package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OAuthSessionHandlerTest {
    private HttpServer server;
    private final AtomicReference<String> tokenForm = new AtomicReference<>();
    private final AtomicReference<String> tokenAnswer = new AtomicReference<>();

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/oauth2/token", exchange -> {
            tokenForm.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = tokenAnswer.get();
            reply(exchange, answer.contains("error") ? 400 : 200, "application/json", answer);
        });
        server.createContext("/id/00D1/0051", exchange -> reply(exchange, 200, "application/json",
            "{\"urls\":{\"enterprise\":\"" + baseUrl() + "/services/Soap/c/{version}/00D1\"}}"));
        server.createContext("/services/Soap/c/", exchange -> reply(exchange, 200, "text/xml; charset=utf-8",
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><getUserInfoResponse>"
                + "<result><sessionSecondsValid>7200</sessionSecondsValid></result></getUserInfoResponse></soapenv:Body></soapenv:Envelope>"));
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws java.io.IOException {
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

    private ConfigMap[] run(BindOptions options) throws Exception {
        ApiRequest request = new ApiRequest(new ConfigMap());
        request.setAttribute("connection", options);
        return request.execute(new OAuthSessionHandler(), new ConfigMap());
    }

    private BindOptions options() {
        BindOptions options = new BindOptions("Salesforce");
        options.setProperty("AuthScheme", "OAuth");
        options.setProperty("OAuthClientId", "cid");
        options.setProperty("OAuthVerifier", "code 1");
        options.setProperty("OAuthAccessTokenUrl", baseUrl() + "/services/oauth2/token");
        return options;
    }

    @Test
    void theVerifierIsTradedForATokenAndTheSessionLengthComesFromGetUserInfo() throws Exception {
        tokenAnswer.set("{\"access_token\":\"tok1\",\"refresh_token\":\"ref1\",\"id\":\"" + baseUrl() + "/id/00D1/0051\"}");
        BindOptions options = options();
        ConfigMap[] rows = run(options);

        assertTrue(tokenForm.get().startsWith("grant_type=authorization_code&client_id=cid&code=code+1&redirect_uri="), tokenForm.get());
        assertEquals("tok1", rows[0].get("OAuthAccessToken"));
        assertEquals("7200", rows[0].get("expiresin"));
        assertEquals("ref1", options.getOption("_persist_oauthrefreshtoken"));
        assertTrue(rows[0].get("OAuthServerUrl").endsWith("/services/Soap/c/{version}/00D1"), rows[0].get("OAuthServerUrl"));
    }

    @Test
    void aRefusedGrantFailsWithTheServersDescription() {
        tokenAnswer.set("{\"error\":\"invalid_grant\",\"error_description\":\"expired authorization code\"}");
        ApiException3 error = assertThrows(ApiException3.class, () -> run(options()));
        assertTrue(Strings.getMessage(error).contains("expired authorization code"), Strings.getMessage(error));
    }
}
