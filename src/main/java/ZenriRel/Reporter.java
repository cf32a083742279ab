/*
 * Callback interface receiving error, warning and informational messages with their codes.
 */
package ZenriRel;

public interface Reporter {
	void reportError(int errorCode, String errorMessage);
	void reportWarning(String location, String warningMessage, int errorCode);
	void reportInfo(String errorCode, String errorMessage);
}
