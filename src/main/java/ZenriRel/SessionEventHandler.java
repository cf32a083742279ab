package ZenriRel;

// Events of an SSH session: status, errors, log, host key check, traffic and the session's prompts and transfers.
public interface SessionEventHandler
{
    void onQueryInfo(String file, String command, String applicationName, String tempDir, boolean[] newRecord, String[] println, boolean[] printPrompt, int[] evs, String[] jvs);

    void onStatus(String description, int statusCode);

    void onEntryInfo(String file, String command, String logLabel, String category, String contentType, int logLevel, String userId, String[] formattedValue, String cookieName, int status);

    void onTransferInfo(int folder, String email, String stringValue, String value, String contentType, String startTime, int color, String pretty, long prettyCharset, String body, boolean[] bodyIsFormatted);

    void onError(int errorCode, String description);

    void onLog(int logLevel, String message, String logType);

    void onDataReceived(int direction, byte[] data, int length, String text);

    void onCertificateCheck(byte[] hostKey, String fingerprint, String keyAlgorithm, String status, boolean[] accept);

    void onMessage(String message);

    void onHeaders(int type, String[] path, String requestCookie, String query, String eol, String log);

    void onPacket(int urlPath, String file, String line, String page, String part, String size, long rootPart, byte[] frontModuleName);
}
