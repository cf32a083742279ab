package ZenriRel;

public interface ConnectionLog {
    void logInfo(String host, int port, String format, String[] args);

    void logError(String host, int port, String format, String[] args);

    void logMessage(String message);
}
