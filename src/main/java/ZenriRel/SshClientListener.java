package ZenriRel;

// Events of an SSH client connection.
public interface SshClientListener
{
    void onConnected(int statusCode, String description);

    void onDisconnected(int statusCode, String description);

    void onError(int errorCode, String description);

    void onLog(int logLevel, String message, String logType);

    void onCustomAuth(String[] packet);

    void onKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse);

    void onServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept);

    void onStatus(String message);

    void onDataIn(byte[] data);

    void onDataOut(byte[] data);
}
