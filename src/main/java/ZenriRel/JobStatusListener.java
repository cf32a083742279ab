package ZenriRel;

// Told about the progress of a bulk job: a log level, a log category and a message.
public interface JobStatusListener {
	void onStatus(int level, String category, String message);
}
