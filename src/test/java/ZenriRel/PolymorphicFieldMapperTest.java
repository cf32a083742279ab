package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class PolymorphicFieldMapperTest {
    // Describes Account with Name and a polymorphic OwnerId; nothing else is asked of the connection.
    private static final class Describer implements ProviderApi {
        public String getProviderName() { return "test"; }
        public String getVersion() { return "1"; }
        public List<String> listTables() { return Collections.emptyList(); }
        public String getProperty(String name) { return null; }
        public void setProperty(String name, String value) { }
        public DataRow[] fetchRows(String catalog, String schema, String table) { return new DataRow[0]; }
        public DataRow[] fetchKeys(String catalog, String schema, String table) { return new DataRow[0]; }
        public FieldMetadata[] fetchColumns(String catalog, String schema, String table) {
            return new ColumnDef[] {
                new ColumnDef(1, "", "", "Account", "Name", 12, 0, 255, 0, 255, true, false, false, true, true, true, true, null, null, null),
                new ColumnDef(2, "", "", "Account", "OwnerId", 12, 0, 18, 0, 18, true, false, false, true, true, true, true, null, null,
                    Arrays.asList("IsPolymorphic", "true", "RelationShipName", "Owner")),
            };
        }
        public Object evaluate(ConnectionProperty query) { return null; }
        public void applyVisitor(SqlFunction visitor) { }
        public RewrittenQuery rewriteQuery(AbstractSourceObject stmt) { return null; }
        public SchemaInfo getSchema() { return null; }
        public StatementFactory2 getConnection() { return null; }
    }

    @Test
    void columnsMapToFieldsRelationshipPathsAndPolymorphicLookups() throws Exception {
        String[] names = {"Account.Name", "OwnerId", "OwnerIdType", "OwnerIdExternalFieldName", "Parent__r.Ext__c", "ExternalIdColumn"};
        RowCursor cursor = new RowCursor(names, Collections.emptyList());
        PolymorphicFieldMapper mapper = new PolymorphicFieldMapper(cursor,
            SelectQuery.parse("INSERT INTO Account (Name) SELECT * FROM Account#TEMP"), new Describer());

        assertEquals("Name", mapper.columns[0].getTypeName());
        assertEquals("Name", mapper.labels[0]);
        assertNull(mapper.relationshipPaths[0]);
        assertArrayEquals(new String[] {"Parent__r", "Ext__c"}, mapper.relationshipPaths[4]);
        assertEquals("externalidcolumn", mapper.labels[5]);
        assertFalse(mapper.polymorphicFlags[0]);
        assertTrue(mapper.polymorphicFlags[1] && mapper.polymorphicFlags[2] && mapper.polymorphicFlags[3]);
        PolymorphicLink link = mapper.polymorphicFields.get(0);
        assertEquals("Owner", link.relationshipName);
        assertEquals(1, link.valueIndex);
        assertEquals(2, link.typeIndex);
        assertEquals(3, link.externalIdIndex);
        assertEquals(5, cursor.indexOf("Parent__r.Ext__c"));
    }
}
