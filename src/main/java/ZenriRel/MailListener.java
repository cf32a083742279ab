package ZenriRel;

// Events of a mail session: progress, counts, folder entries, messages, attachments and errors.
public interface MailListener
{
	void onProgress(String text, int line, String segment);

	void onCount(int count);

	void onValue(String type, String name);

	void onFlags(String name, boolean[] attrs);

	void onEntry(String path, String name, String count);

	void onRemove(String path, String name, String count);

	void onRecord(String from, String to, String text, String path, String flags, long size);

	void onAttachment(byte[] bytes, String name, String type, String path, boolean[] flags);

	void onError(int code, String message);

	void onDone(String text);

	void onCode(int code);

	void onDetail(int code, long count, int line, String name);

	void onExtended(String from, long date, String subject, String text, String path, String type, String flags, String path2, String category);
}
