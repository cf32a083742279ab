package ZenriRel;

// Receives the events of an archive or file stream: data chunks, file names, errors, questions and progress.
public interface EventSource
{
	void fireData(byte[] data, String path, long bytesProcessed, int percent);

	void fireFileName(String[] path, boolean[] cont);

	void fireError(String message, int code, int eventType, String path, boolean[] cont);

	void fireQuestion(int query, boolean[] cont);

	void fireProgress(int percent);
}
