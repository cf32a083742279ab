package ZenriRel;

// Receives decoded text in chunks.
public interface CharSink {
    void write(char[] buffer, int offset, int length) throws Exception;
}
