package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BulkQueryRouterTest {

    static class Provider extends BindOptions implements ProviderApi {
        Provider() {
            super("Salesforce");
        }

        public String getProviderName() { return "Salesforce"; }
        public String getVersion() { return null; }
        public List<String> listTables() { return null; }
        public DataRow[] fetchRows(String catalog, String schema, String table) { return null; }
        public DataRow[] fetchKeys(String catalog, String schema, String table) { return null; }
        public FieldMetadata[] fetchColumns(String catalog, String schema, String table) { return null; }
        public Object evaluate(ConnectionProperty query) { return null; }
        public void applyVisitor(SqlFunction visitor) { }
        public RewrittenQuery rewriteQuery(AbstractSourceObject stmt) { return null; }
        public SchemaInfo getSchema() { return null; }
    }

    private static int route(String sql, String property, String value) throws Exception {
        Statement2 statement = new CacheAware<Object>(null, new RequestInfo(SelectQuery.parse(sql), 1));
        if (property != null)
            statement.setProperty(property, value);
        return new BulkQueryRouter().computeFlags(new Provider(), statement);
    }

    @Test
    void typeObjectsArePagedByTheClient() throws Exception {
        assertEquals(FetchMode.CLIENT_PAGING, route("SELECT Name FROM DataType", null, null));
    }

    @Test
    void bulkHintPicksTheCursorFromTheConcurrencyMode() throws Exception {
        assertEquals(FetchMode.FORWARD_ONLY, route("SELECT Id FROM Account", "UseBulkAPI", "true"));
        Statement2 serial = new CacheAware<Object>(null, new RequestInfo(SelectQuery.parse("SELECT Id FROM Account"), 1));
        serial.setProperty("UseBulkAPI", "true");
        serial.setProperty("BulkAPIConcurrencyMode", "Serial");
        assertEquals(FetchMode.SCROLLABLE, new BulkQueryRouter().computeFlags(new Provider(), serial));
    }

    @Test
    void bulkApiOneQueriesAreScrollableAndBulkApiTwoQueriesAreNot() throws Exception {
        assertEquals(FetchMode.FORWARD_ONLY | FetchMode.SCROLLABLE, route("SELECT Id FROM Account", "bulk_api_support", "BULK_API_V1"));
        assertEquals(FetchMode.NONE, route("SELECT Id FROM Account", "bulk_api_support", "BULK_API_V2"));
    }
}
