/*
 * Declares a writer contract over ProtocolBase that reports messages, events, warnings, errors and
 * raw bytes. It also writes bytes, sets properties and flags, adds entries and flushes.
 */
package ZenriRel;

public interface ValueWriter3 extends ProtocolBase {
	void logMessage(int batchSize, String extra);

	void logEvent(String format, int locale, String extra);

	void logBytes(int batchSize, byte[] buffer, boolean binary, boolean debugMode);

	void writeBytes(byte[] buffer, boolean debugMode);

	void logWarning(int batchSize, String message);

	void logError(int batchSize, String message);

	void setProperty(String propertyName, String value);

	void flush();

	void setFlags(String format, boolean[] params);

	void addEntry(String extra, String name, String offset, String filePath, String lineSep, boolean isEnabled);

	void logWithSource(int batchSize, String message, String extra);
}
