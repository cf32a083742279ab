package ZenriRel;

// Receives the rows of a delimited text stream cell by cell.
public interface RowSink {
    void onColumnValue(String value);

    void onRowEnd();
}
