package ZenriRel;

// Bulk load into a CSV table: each row of the source result is appended through the connector's INSERT statement.
class CsvStorageAccess implements StorageAccess {
    private final CsvConnector connector;

    CsvStorageAccess(CsvConnector connector) {
        this.connector = connector;
    }

    @Override
    public IntRunBuffer a(Result result, SqlIdentifier table, ExecutionOptions options) throws Exception {
        int count = result.getColumnCount();
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table.getValue()).append(" VALUES (");
        for (int i = 0; i < count; i++) {
            sql.append(i > 0 ? ", ?" : "?");
        }
        Statement2 statement = connector.prepareStatement(new RequestInfo(SelectQuery.parse(sql.append(")").toString()), 1));
        IntRunBuffer rows = new IntRunBuffer();
        try {
            connector.executeStatement(statement);
            while (result.next()) {
                ElementList params = new ElementList(count);
                for (int i = 0; i < count; i++) {
                    params.add(new Parameter(null, result.getValue(i)));
                }
                connector.executeQuery(statement, params, 0);
                rows.filledCount++;
            }
        } finally {
            connector.closeStatement(statement);
        }
        return rows;
    }
}
