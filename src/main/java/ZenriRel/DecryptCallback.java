package ZenriRel;

// Receives the text a CipherDecryptor decrypts, and gives it the logger to report to.
public interface DecryptCallback
{
	Logger getLogger();

	void writeData(int offset, String text);
}
