package ZenriRel;

// A stored procedure or function, as JDBC getProcedures and getFunctions report it.
public class RoutineInfo {
    public final String catalog;
    public final String schema;
    public final String name;
    public final String remarks;
    public final int type;

    public RoutineInfo(String catalog, String schema, String name, String remarks, int type) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.remarks = remarks;
        this.type = type;
    }
}
