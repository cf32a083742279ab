/*
 * Declares a sink for tagged key/value records written in several shapes: indexed, triple, quad,
 * pair, coded, single-text and a full form with level, depth, extra, note and status. It also
 * declares flush.
 */
package ZenriRel;

public interface RecordWriter5 {
    void writeIndexed(String tag, String key, int index, String value);
    void writeTriple(String tag, String key, String value);
    void flush();
    void emitIndexed(String tag, String key, int index, String value);
    void writeCode(int code, String text);
    void writePair(String key, String value);
    void writeQuad(String tag, String key, String node, String value);
    void emitTriple(String tag, String key, String value);
    void appendTriple(String tag, String key, String value);
    void writeSingle(String text);
    void emitQuad(String tag, String key, String node, String value);
    void writeFull(int level, String tag, int depth, String key, String value, String extra, String note, int status);
}
