package ZenriRel;

// Writes a parsed SELECT back to SQL in a target database's dialect and quoting.
final class SelectSqlBuilder {
    private SelectSqlBuilder() {
    }

    public static String build(SelectQuery query, String dialect, QueryBuilder builder) {
        SqlWriter writer = SqlWriter.forDialect(dialect);
        writer.setQueryBuilder(builder);
        return writer.write(query.getStatement());
    }
}
