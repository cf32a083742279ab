package ZenriRel;

// Deflates input pieces into a caller's buffer, with flushing and finishing.
interface DeflateEngine
{
	void setInput(byte[] data, int offset, int length);

	boolean needsInput();

	int deflate(byte[] buffer, int offset, int length);

	void flush();

	boolean flushed();

	int readRemaining(byte[] buffer, int offset, int length);

	void finish();

	boolean finished();
}
