package ZenriRel;

// Receives what a SQL converter reports: row counts, operations, progress, column names and data.
public interface ConverterListener
{
    void onRowCount(int rows, boolean[] flags);

    void onOperation(int opcode);

    void onProgress(String operation, int recno, int totalrecs, String text, boolean[] extraInfo);

    void onColumnNames(String[] names, boolean[] extraInfo);

    void onData(byte[] filename, String type, long size, int percent);
}
