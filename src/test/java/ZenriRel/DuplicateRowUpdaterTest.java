package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs against the PostgreSQL that .ci/run starts (ZENRIREL_PG_URL, default jdbc:postgresql://127.0.0.1:55432/postgres).
class DuplicateRowUpdaterTest {
    private Connection c;
    private final List<String> log = new ArrayList<String>();

    @BeforeEach
    void connect() throws Exception {
        String url = System.getenv().getOrDefault("ZENRIREL_PG_URL", "jdbc:postgresql://127.0.0.1:55432/postgres");
        c = DriverManager.getConnection(url, System.getenv().getOrDefault("ZENRIREL_PG_USER", "postgres"), "");
        try (Statement s = c.createStatement()) {
            s.executeUpdate("DROP TABLE IF EXISTS dup_people");
            s.executeUpdate("CREATE TABLE dup_people (id INTEGER PRIMARY KEY, name VARCHAR(50))");
            s.executeUpdate("INSERT INTO dup_people VALUES (1, 'old1'), (2, 'old2')");
        }
    }

    @AfterEach
    void close() throws Exception {
        try (Statement s = c.createStatement()) {
            s.executeUpdate("DROP TABLE IF EXISTS dup_people");
        }
        c.close();
    }

    private IntRunBuffer update(Object[][] rows) throws Exception {
        ColumnDef key = new ColumnDef(-1, "", "", "", "id", Types.INTEGER, 0, 0, 0, 0, false, false, false, true, true, true, false, null, null, null);
        ColumnDef[] columns = { key, new ColumnDef("name", Types.VARCHAR, 50) };
        Vector<Vector> data = new Vector<Vector>();
        for (Object[] row : rows) {
            data.add(new Vector<Object>(Arrays.asList(row)));
        }
        TransferContext context = new TransferContext(new DbConnection(c, "db"), (level, message) -> log.add(message));
        return new DuplicateRowUpdater(TransferMode.UPSERT, context, 10).transferRows(new MemoryResult(null, columns, data),
                SqlIdentifier.builderWithParts(null, null, "dup_people").build(), columns, new Integer[] { 0, 1 }, new ExecutionOptions());
    }

    private String contents() throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ResultSet rs = c.createStatement().executeQuery("SELECT id, name FROM dup_people ORDER BY id")) {
            while (rs.next()) {
                sb.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
            }
        }
        return sb.toString();
    }

    @Test
    void duplicateRowsAreUpdatedOnTheirKeyAndOthersLeftOut() throws Exception {
        IntRunBuffer result = update(new Object[][] { { 2, "Bea" }, { 5, "Zed" }, { 1, "Ann" } });

        assertEquals(2, result.filledCount);
        assertEquals("1=Ann;2=Bea;", contents());
        assertTrue(log.stream().anyMatch(m -> m.contains("Effected Row: 2")));
    }

    @Test
    void aFailingRowRollsBackTheRowsUpdatedBeforeIt() throws Exception {
        assertThrows(Exception.class, () -> update(new Object[][] { { 1, "Ann" }, { 2, "a name much longer than the fifty characters the column holds" } }));

        assertEquals("1=old1;2=old2;", contents());
        assertTrue(c.getAutoCommit());
        assertTrue(log.stream().anyMatch(m -> m.contains("Updating duplicate row is failed.")));
    }

    @Test
    void keysPastTheFirstColumnsReadTheirOwnSourceColumns() throws Exception {
        ColumnDef extra = new ColumnDef("extra", Types.VARCHAR, 50);
        ColumnDef key = new ColumnDef(-1, "", "", "", "id", Types.INTEGER, 0, 0, 0, 0, false, false, false, true, true, true, false, null, null, null);
        ColumnDef[] columns = { extra, key, new ColumnDef("name", Types.VARCHAR, 50) };
        Vector<Vector> data = new Vector<Vector>();
        data.add(new Vector<Object>(Arrays.asList("x", 2, "Bea")));
        TransferContext context = new TransferContext(new DbConnection(c, "db"), (level, message) -> log.add(message));
        IntRunBuffer result = new DuplicateRowUpdater(TransferMode.UPSERT, context, 10).transferRows(new MemoryResult(null, columns, data),
                SqlIdentifier.builderWithParts(null, null, "dup_people").build(), columns, new Integer[] { 1, 2 }, new ExecutionOptions());

        assertEquals(1, result.filledCount);
        assertEquals("1=old1;2=Bea;", contents());
    }
}
