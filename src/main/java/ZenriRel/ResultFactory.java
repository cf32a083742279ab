package ZenriRel;

// Runs a SQL text with its bound arguments on the metadata connection of a connection and returns its result.
class ResultFactory
{
    private final ConnectionContext connection;

    public ResultFactory(ConnectionContext connection)
    {
        this.connection = connection;
    }

    public Result create(String sql, ElementList bindings) throws Exception
    {
        MetadataConnection2 conn = connection.getMetadataConnection(false);
        Statement2 statement = conn.prepareStatement(new RequestInfo(SelectQuery.parse(sql), 1));
        return conn.executeQuery(statement, bindings == null ? new ElementList() : bindings, 0);
    }
}
