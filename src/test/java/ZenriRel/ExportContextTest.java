package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ExportContextTest {
	private static ExportContext context(ConnectionConfig config) {
		return new ExportContext(new ServerConnection(new MysqlConnection(new SessionVariables(null))), config, SessionVariables.SERVER_VERSION, null, null, null);
	}

	@Test
	void resultsCharsetFallsBackToTheConnectionCharsetThenToTheDefault() {
		ConnectionConfig config = new ConnectionConfig();
		config.variables.put(SessionVariables.CHARACTER_SET_CONNECTION, "latin1");
		config.variables.put(SessionVariables.CHARACTER_SET_CLIENT, "utf8mb4");
		ExportContext context = context(config);
		assertEquals(Charset.forName("windows-1252"), context.getCharset());
		assertEquals(1, context.getBlockSize());
		assertEquals(4, context.getDefaultBlockSize());

		config.variables.put(SessionVariables.CHARACTER_SET_RESULTS, "ucs2");
		assertEquals(Charset.forName("UTF-16BE"), context.getCharset());
		assertEquals(2, context.getBlockSize());

		config.variables.put(SessionVariables.CHARACTER_SET_RESULTS, "klingon");
		config.variables.put(SessionVariables.CHARACTER_SET_CLIENT, "klingon");
		assertEquals(StandardCharsets.UTF_8, context.getCharset());
		assertEquals(8, context.getBlockSize());
		assertEquals(8, context.getDefaultBlockSize());
	}
}
