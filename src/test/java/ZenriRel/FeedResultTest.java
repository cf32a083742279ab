package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FeedResultTest {

  @Test
  void errorElementGivesCodeAndMessage() {
    FeedResult result = new FeedResult(null);
    result.append("<rss>");
    result.append("<rsb:error code=\"404\">Not found</rsb:error>");
    result.append("</rss>");
    assertEquals("404", result.getErrorCode());
    assertEquals("Not found", result.getErrorMessage());
  }

  @Test
  void feedWithoutErrorHasNoCode() {
    FeedResult result = new FeedResult(null);
    result.append("<rss><item/></rss>");
    assertNull(result.getErrorCode());
  }

  @Test
  void remoteFeedErrorKeepsTheFeedsCode() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/feed", exchange -> {
      byte[] body = "<rss><rsb:error code=\"404\">Not found</rsb:error></rss>".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      RemoteFeedReader reader = new RemoteFeedReader("http://127.0.0.1:" + server.getAddress().getPort() + "/feed");
      ApiException3 e = assertThrows(ApiException3.class, () -> reader.execute(new ExecutionContext(new ClassRegistry(null), new RsbItem("_input"), null), false));
      assertEquals("404", e.getCode());
      assertEquals("Not found", e.getMessage());
    } finally {
      server.stop(0);
    }
  }
}
