package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FeedRequestTest
{
	private static HttpServer server;
	private static final List<String> seen = new ArrayList<>();

	private static final String RSS = "<rss><channel><title>News</title>"
			+ "<item><title>First</title><link>http://a/1</link></item>"
			+ "<item><title>Caf\u00e9</title><link>http://a/2</link></item></channel></rss>";

	@BeforeAll
	static void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (seen) {
				seen.add(exchange.getRequestMethod() + " " + path + proxied(exchange) + " key=" + exchange.getRequestHeaders().getFirst("X-API-Key")
						+ " type=" + exchange.getRequestHeaders().getFirst("Content-Type") + " body=" + body);
			}
			int status = path.equals("/missing") ? 404 : path.equals("/same") ? 304 : 200;
			byte[] out = (path.equals("/failed") ? "<rsb:error code=\"quota\">Too many calls</rsb:error>" : RSS).getBytes(StandardCharsets.UTF_8);
			if (status == 304) {
				exchange.sendResponseHeaders(304, -1);
			} else {
				exchange.sendResponseHeaders(status, out.length);
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(out);
				}
			}
			exchange.close();
		});
		server.start();
	}

	private static String proxied(com.sun.net.httpserver.HttpExchange exchange)
	{
		String auth = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
		return exchange.getRequestURI().isAbsolute() ? " via proxy to " + exchange.getRequestURI().getHost() + " auth=" + auth : "";
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	private static String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static FeedCallContext context(List<RsbItem> received)
	{
		FeedCallContext context = new FeedCallContext(new ClassRegistry(null), new RsbItem("_input"), new ByteArrayOutputStream());
		context.pushVisitor((ctx, item) -> received.add(item));
		return context;
	}

	@Test
	void readsTheFeedAndPushesEachItemWithTheCredentialHeader() throws Exception
	{
		List<RsbItem> items = new ArrayList<>();
		FeedCallContext context = context(items);
		FeedRequestSettings settings = new FeedRequestSettings();
		settings.authValue = "k-123";
		context.requestSettings.put("", settings);
		new FeedRequest(url("/news")).readFeed(context, false);
		assertEquals(2, items.size());
		assertEquals("First", items.get(0).getValue("rss:title"));
		assertEquals("Caf\u00e9", items.get(1).getValue("rss:title"));
		assertEquals("http://a/2", items.get(1).getValue("rss:link"));
		assertTrue(seen.contains("GET /news key=k-123 type=null body="), seen.toString());
	}

	@Test
	void customHeadersAreSentBesideTheCredentialHeader() throws Exception
	{
		List<RsbItem> items = new ArrayList<>();
		FeedCallContext context = context(items);
		FeedRequestSettings settings = new FeedRequestSettings();
		settings.authValue = "k-456";
		settings.headers = "X-Trace: t1";
		context.requestSettings.put("", settings);
		new FeedRequest(url("/traced")).readFeed(context, false);
		assertEquals(2, items.size());
		assertTrue(seen.contains("GET /traced key=k-456 type=null body="), seen.toString());
	}

	@Test
	void postsTheInputItemAsAFormForAPostFeed() throws Exception
	{
		List<RsbItem> items = new ArrayList<>();
		FeedCallContext context = context(items);
		context.getInput().putValue("q", "a b");
		FeedRequestSettings settings = new FeedRequestSettings();
		settings.method = "POST";
		context.requestSettings.put(LoaderUtil.toLookupKey(url("/search")), settings);
		new FeedRequest(url("/search")).readFeed(context, false);
		assertEquals(2, items.size());
		assertTrue(seen.contains("POST /search key=null type=application/x-www-form-urlencoded body=q=a+b"), seen.toString());
	}

	@Test
	void anHttpErrorOrAnErrorElementFailsTheCall()
	{
		ParseException e = assertThrows(ParseException.class, () -> new FeedRequest(url("/missing")).readFeed(context(new ArrayList<>()), false));
		assertEquals("rsb:remote_feed_call", e.getCode());
		assertTrue(e.getMessage().contains("404"), e.getMessage());
		ParseException failed = assertThrows(ParseException.class, () -> new FeedRequest(url("/failed")).readFeed(context(new ArrayList<>()), false));
		assertEquals("quota", failed.getCode());
		assertEquals("Too many calls", failed.getMessage());
	}

	@Test
	void notModifiedIsAcceptedOnlyWhenTheSettingsAllowIt()
	{
		FeedCallContext context = context(new ArrayList<>());
		FeedRequestSettings settings = new FeedRequestSettings();
		context.requestSettings.put("", settings);
		assertThrows(ParseException.class, () -> new FeedRequest(url("/same")).readFeed(context, false));
		settings.allowNotModified = true;
		assertDoesNotThrow(() -> new FeedRequest(url("/same")).readFeed(context, false));
	}

	@Test
	void goesThroughTheProxyOfTheCallWithItsBasicCredentials() throws Exception
	{
		List<RsbItem> items = new ArrayList<>();
		FeedCallContext context = context(items);
		context.proxySettings.server = "127.0.0.1";
		context.proxySettings.port = String.valueOf(server.getAddress().getPort());
		context.proxySettings.user = "px";
		context.proxySettings.password = "pw";
		context.proxySettings.authScheme = "basic";
		new FeedRequest("http://feeds.invalid/proxied").readFeed(context, false);
		assertEquals(2, items.size());
		String basic = "Basic " + java.util.Base64.getEncoder().encodeToString("px:pw".getBytes(StandardCharsets.UTF_8));
		assertTrue(seen.contains("GET /proxied via proxy to feeds.invalid auth=" + basic + " key=null type=null body="), seen.toString());
	}
}
