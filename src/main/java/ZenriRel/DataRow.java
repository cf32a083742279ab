package ZenriRel;

public class DataRow {
    public DataRow(Object[] values) {
    }
}
