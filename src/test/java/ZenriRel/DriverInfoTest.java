package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DriverInfoTest {

    @Test
    void dialectNameAndQuotingComeFromTheDriver() {
        JdbcOdbcDialect odbc = new JdbcOdbcDialect();
        assertEquals("JdbcOdbc", odbc.getDialectName());
        assertEquals("[a]]b]", odbc.quoteIdentifier("a]b"));
        assertEquals("\"Account\"", new PostgresDriver().formatTableName("Account"));
    }

    @Test
    void jdbcOdbcSelectLeavesOutTheOffsetItDoesNotSupport() throws Exception {
        SelectQuery query = SelectQuery.parse("SELECT Name FROM Account LIMIT 5 OFFSET 1");
        assertEquals("SELECT Name FROM Account LIMIT 5", new JdbcOdbcDialect().buildSelectSql(query));
    }

    @Test
    void mergeMatchesOnTheKeyColumnsAndUpdatesTheOthers() throws Exception {
        String sql = new Db2Dialect().buildMergeSql("T", "(SELECT 1)", Arrays.asList("Id", "Name"), new int[] { 0 });
        assertEquals("MERGE INTO T AS A USING (SELECT 1) AS B ON (A.\"Id\" = B.\"Id\")"
                + " WHEN MATCHED THEN UPDATE SET A.\"Name\" = B.\"Name\""
                + " WHEN NOT MATCHED THEN INSERT (\"Id\", \"Name\") VALUES (B.\"Id\", B.\"Name\")", sql);
    }

    @Test
    void mysqlFamilyQuotesWithBackticks() throws Exception {
        String sql = new SingleStoreDialect().buildMergeSql("T", "S", Arrays.asList("Id", "Name"), new int[] { 0 });
        assertEquals("INSERT INTO T SELECT * FROM S AS B ON DUPLICATE KEY UPDATE `Name`=VALUES(`Name`)", sql);
    }

    @Test
    void lookupByClassNameFindsTheKnownDriverOrAGenericOne() {
        assertTrue(DriverInfo.c("CDATA.JDBC.DB2.DB2Driver") instanceof Db2Dialect);
        DriverInfo other = DriverInfo.c("com.example.FooDriver");
        assertEquals("com.example.FooDriver", other.copy().getDriverClassName());
        assertEquals("Foo", other.getDialectName());
    }
}
