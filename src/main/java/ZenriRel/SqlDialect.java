package ZenriRel;

// Functions that need the function library (a database, schema or connection lookup) and so cannot run without one.
final class SqlDialect {
    static final String[] blockedFunctions = { "DATABASE", "SCHEMA", "MYSQL_SYSTEM_VARIABLE" };

    private SqlDialect() {
    }
}
