package ZenriRel;

// Events of an HttpTransfer: connection, status line, headers, cookies, redirects, TLS checks and transfer progress.
public interface HttpEventListener
{
  void onConnected(int statusCode, String description);

  void onConnectionStatus(String connectionEvent, int statusCode, String description);

  void onDisconnected(int statusCode, String description);

  void onEndTransfer(int direction);

  void onError(int errorCode, String description);

  void onHeader(String field, String value);

  void onLog(int logLevel, String message, String logType);

  void onRedirect(String location, boolean[] accept);

  void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

  void onSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

  void onSSLStatus(String message);

  void onStartTransfer(int direction);

  void onStatus(String httpVersion, int statusCode, String description);

  void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
