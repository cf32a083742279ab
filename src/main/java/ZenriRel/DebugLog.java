package ZenriRel;

public interface DebugLog {
    boolean isEnabled();

    int getLevel();

    void write(int level, String message, String type);

    void write(String label, byte[] data, int offset, int length);
}
