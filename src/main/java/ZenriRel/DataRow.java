package ZenriRel;

public class DataRow {
    private final Object[] values;

    public DataRow(Object[] values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }
}
