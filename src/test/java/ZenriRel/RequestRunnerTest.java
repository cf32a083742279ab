package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RequestRunnerTest {
    private HttpServer server;
    private final AtomicReference<String> seen = new AtomicReference<>();

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/jobs", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private void send(String method, String body) throws ApiException3 {
        RequestInfo info = new RequestInfo(new PropertyMap(), null);
        info.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/jobs/750A");
        info.setMethod(method);
        BaseEdiHandler http = RequestRunner.prepare(info, null);
        if (body != null) {
            http.setRequestBody(body);
        }
        http.send();
    }

    @Test
    void patchGoesAsPostWithTheSalesforceMethodOverride() throws Exception {
        send("PATCH", "{\"state\":\"Aborted\"}");
        assertEquals("POST /jobs/750A?_HttpMethod=PATCH {\"state\":\"Aborted\"}", seen.get());
    }

    @Test
    void methodDefaultsFollowTheBodyAndAnExplicitMethodIsKept() throws Exception {
        send(null, null);
        assertEquals("GET /jobs/750A ", seen.get());
        send("DELETE", null);
        assertEquals("DELETE /jobs/750A ", seen.get());
    }
}
