/*
 * Adapts connection lifecycle callbacks to a ConnectionLog, turning connect, disconnect, error,
 * message and incoming-request events into formatted log entries while ignoring raw sent and
 * received data.
 */
package ZenriRel;

class ConnectionLogger implements cgc {
  
  public ConnectionLogger(ConnectionLog logger) {
    this.logger = logger;
  }
  
  @Override
  public void onConnected(String host, int port, String message) {
    logger.logInfo(host, port, "[{0}] Connected ({1})", new String[] { host, message });
  }

  @Override
  public void onDisconnected(String host, int port, String message) {
    logger.logInfo(host, port, "[{0}] Disconnected ({1})", new String[] { host, message });
  }

  @Override
  public void onError(String host, int port, String message) {
    logger.logError(host, port, "[{0}] Error ({1})", new String[] { host, message });
  }

  @Override
  public void onMessage(Object content, String message) {
    // The content argument must be a String, since it is cast and logged as the host; the port is
    // reported as 0.
    logger.logInfo((String)content, 0, "{0}", new String[] { message });
  }

  @Override
  public void onDataReceived(String host, byte[] data, int offset, int length) {
  }

  @Override
  public void onDataSent(String host, byte[] data, int offset, int length) {
  }
  
  @Override
  public void onIncomingRequest(String host, int port, boolean[] reject) {
    // The reject flag is left untouched, so the request is only logged; the port is turned into a
    // string for the message arguments.
    logger.logMessage(RemotingMessages.format("Incoming connection request from {0}:{1}.", new Object[] { host, "" + port } ));
  }
  
  private ConnectionLog logger;
}
