package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class RetryRunnerTest
{
	private static class FailingCallback extends RequestCallback
	{
		private final String error;
		private int failures;
		int calls;

		FailingCallback(String error, int failures)
		{
			super(null, null, null);
			this.error = error;
			this.failures = failures;
		}

		@Override
		public void run() throws ApiException3
		{
			calls++;
			if (failures-- > 0) {
				throw MessageCatalog2.dataSourceException(error);
			}
		}
	}

	private static BindOptions testMode()
	{
		BindOptions options = new BindOptions("Salesforce");
		options.setOption("HttpTestFile", "replay.txt");
		return options;
	}

	@Test
	void transientErrorsAreRetriedUntilTheCallSucceeds() throws Exception
	{
		FailingCallback callback = new FailingCallback("[QUERY_TIMEOUT] Your query request was running for too long.", 2);
		new RetryRunner(testMode(), callback).execute(true);
		assertEquals(3, callback.calls);
	}

	@Test
	void otherErrorsAndDisabledRetryFailAtOnce() throws Exception
	{
		FailingCallback invalid = new FailingCallback("[INVALID_FIELD] No such column 'Foo'.", 1);
		assertThrows(ApiException3.class, () -> new RetryRunner(testMode(), invalid).execute(true));
		assertEquals(1, invalid.calls);

		FailingCallback timeout = new FailingCallback("QUERY_TIMEOUT", 1);
		assertThrows(ApiException3.class, () -> new RetryRunner(testMode(), timeout).execute(false));
		assertEquals(1, timeout.calls);
	}
}
