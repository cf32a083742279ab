/*
 * Callback sink for response output. It receives coded errors and warnings, headers, file and
 * table listings, named rows, typed cells, notes, column names, text and lines. It also receives
 * binary blobs and record chunks, each of which carries a boolean array named handled.
 */
package ZenriRel;

public interface ResponseWriter
{
    void writeError(int code, String message);
    void writeHeader(String name, int index, String value);
    void writeFile(String name, String path, boolean folder, long size, String modified, boolean last);
    void writeWarning(int code, String message);
    void writeRow(int index, String name, String value);
    void writeCell(int index, String name, String value, String type);
    void writeNote(int code, String name, String text);
    void writeNames(String[] names);
    void writeTable(String name, String schema, String type, String[] columns, boolean last);
    void writeBlob(byte[] data, String name, String type, String path, String encoding, String charset, boolean[] handled);
    void writeText(String text);
    void writeLine(int index, String name, String text);
    void writeRecordChunk(int index, String name, String type, long offset, int length, byte[] data, boolean[] handled);
}
