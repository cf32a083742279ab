package ZenriRel;

// A column added to a result: its metadata and, per row, its name and value.
public interface ColumnValueSource {
    boolean isEnabled();

    Object getValue(Result row, int column) throws Exception;

    String getName(Result row) throws Exception;

    FieldMetadata getColumnSpec();
}
