package ZenriRel;

// One parameter (or result column) of a procedure or function, as JDBC getProcedureColumns and getFunctionColumns report it.
public class RoutineParameterInfo {
    public final RoutineInfo routine;
    public final String name;
    public final int kind;
    public final int sqlType;
    public final String typeName;
    public final int position;
    public final boolean nullable;

    public RoutineParameterInfo(RoutineInfo routine, String name, int kind, int sqlType, String typeName, int position,
            boolean nullable) {
        this.routine = routine;
        this.name = name;
        this.kind = kind;
        this.sqlType = sqlType;
        this.typeName = typeName;
        this.position = position;
        this.nullable = nullable;
    }
}
