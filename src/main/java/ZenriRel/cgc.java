package ZenriRel;

// Events of a remoting server's client connections.
interface cgc {
    void onConnected(String host, int port, String message);

    void onDisconnected(String host, int port, String message);

    void onError(String host, int port, String message);

    void onMessage(Object content, String message);

    void onDataReceived(String host, byte[] data, int offset, int length);

    void onDataSent(String host, byte[] data, int offset, int length);

    void onIncomingRequest(String host, int port, boolean[] reject);
}
