package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class LoggerTest
{
	@Test
	void writesCategorizedLinesUpToItsLevel()
	{
		List<String> lines = new ArrayList<>();
		Logger logger = new Logger((level, message) -> lines.add(level + " " + message), 3);
		logger.log(2, LogCategory.BULK, "started");
		logger.log(3, LogCategory.SCHEMA.forMethod("GetSchema").withPrefix("[Cache]"), "Warning: x");
		logger.log(4, LogCategory.QUERY, "too verbose");
		assertEquals(List.of("2 [Bulk] started", "3 [Schema|GetSchema] [Cache] Warning: x"), lines);
	}

	@Test
	void loggedInterruptionStopsTheScope()
	{
		try (LogUtil scope = LogUtil.begin()) {
			assertFalse(scope.isStopped());
			LogUtil.log(new InterruptedException());
			assertTrue(scope.isStopped());
			assertTrue(Thread.interrupted());
		}
	}
}
