package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class SalesforceMetaDataTest {

    private static SalesforceMetaData open(Connection c, List<String> log) {
        SalesforceMetaData meta = new SalesforceMetaData(null);
        meta.setConnection(c, "dest", (level, message) -> log.add(message));
        return meta;
    }

    @Test
    void typeInfoAddsUuidWhenTheDestinationHasIt() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
            Vector types = open(c, new ArrayList<String>()).getTypeInfo2();
            List<String> names = new ArrayList<String>();
            for (Object t : types) {
                names.add(((TypeInfoRecord) t).localTypeName);
            }
            assertEquals(17, names.size());
            assertEquals("UUID", names.get(16));
            TypeInfoRecord variant = (TypeInfoRecord) types.get(2);
            assertEquals("VARIANT", variant.typeName);
            assertEquals(65536, variant.dataType);
        }
    }

    @Test
    void columnsAreReadFromTheSysTableWithTheVariantTypeCode() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
            try (Statement s = c.createStatement()) {
                s.executeUpdate("CREATE TABLE sys_tablecolumns (CatalogName VARCHAR(20), SchemaName VARCHAR(20), TableName VARCHAR(20), ColumnName VARCHAR(20), DataType INT, Length INT, IsKey BOOLEAN, InternalType VARCHAR(20))");
                s.executeUpdate("INSERT INTO sys_tablecolumns VALUES ('db', 'sch', 'Account', 'Payload', 12, NULL, FALSE, 'VARIANT'), ('db', 'sch', 'Account', 'Name', 12, 80, FALSE, 'VARCHAR'), ('db', 'sch', 'Other', 'Id', 4, 10, TRUE, 'INTEGER')");
            }
            List<String> log = new ArrayList<String>();
            ColumnDef[] columns = open(c, log).getColumns2("db", "sch", "Account", null);
            assertEquals(2, columns.length);
            assertEquals("Payload", columns[0].getTypeName());
            assertEquals("65536", columns[0].getAttribute("RealDbExtendDataType"));
            assertEquals("12", columns[1].getAttribute("RealDbExtendDataType"));
            assertEquals("Success getColumns. columnCount:2", log.get(log.size() - 1));
            assertEquals("Name", open(c, log).getColumns2("db", "sch", "Account", "Name")[0].getTypeName());
            assertEquals("Success getColumns. columnCount:1", log.get(log.size() - 1));
        }
    }

    @Test
    void renameTargetTakesTheSourceCatalogAndSchema() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
            StatementCommand rename = new StatementCommand(null);
            rename.setTarget(SqlIdentifier.builderWithParts("db", "sch", "Account").build());
            rename.replaceCommand(new TableRefCommand(SqlIdentifier.builderWithParts(null, null, "Account2").build()));
            assertEquals("ALTER TABLE \"db\".\"sch\".\"Account\" RENAME TO \"db\".\"sch\".\"Account2\"", open(c, new ArrayList<String>()).rewriteCommand(rename));
        }
    }

    @Test
    void tempTableIsDroppedThenCreatedLikeTheOriginalAsANativeStatement() throws Exception {
        List<String> executed = new ArrayList<String>();
        DatabaseMetaData meta = (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DatabaseMetaData.class },
                (p, m, a) -> m.getName().equals("getIdentifierQuoteString") ? "\"" : (Object) 23);
        Connection c = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (p, m, a) -> {
            if (m.getName().equals("getMetaData")) {
                return meta;
            }
            String sql = (String) a[0];
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { PreparedStatement.class }, (ps, pm, pa) -> {
                if (pm.getName().equals("execute")) {
                    executed.add(sql);
                    return false;
                }
                return pm.getReturnType() == int.class ? (Object) 0 : null;
            });
        });
        ExpressionBuilder temp = open(c, new ArrayList<String>()).createTempTable(SqlIdentifier.builderWithParts(null, "sch", "Account").build(),
                SqlIdentifier.builderWithParts(null, "sch", "Account_tmp").build(), true, new ExecutionOptions());
        assertEquals("\"Account_tmp\"", temp.getValue());
        assertEquals("DROP TABLE IF EXISTS \"sch\".\"Account_tmp\"", executed.get(0));
        assertEquals("NATIVEEXECUTE \"CREATE LOCAL TEMP TABLE \\\"sch\\\".\\\"Account_tmp\\\" LIKE \\\"sch\\\".\\\"Account\\\"\"", executed.get(1));
    }
}
