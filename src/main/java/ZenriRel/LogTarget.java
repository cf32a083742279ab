package ZenriRel;

// Where a connection's log lines and logged payloads go.
interface LogTarget {
    void logData(String ext, byte[] data, int offset, int length);

    void logBytes(String ext, byte[] data, int offset, int length);

    boolean isEnabled();

    int getLogLevel();

    void log(int level, String message, String code);
}
