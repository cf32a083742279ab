package ZenriRel;

import java.util.concurrent.atomic.LongAdder;

// Counters kept for the whole process, such as the number of errors the response writers have reported.
public final class RuntimeStats {
	private static final RuntimeStats INSTANCE = new RuntimeStats();

	private final LongAdder errors = new LongAdder();

	private RuntimeStats() {
	}

	public static RuntimeStats getInstance() {
		return INSTANCE;
	}

	public LongAdder getErrors() {
		return errors;
	}
}
