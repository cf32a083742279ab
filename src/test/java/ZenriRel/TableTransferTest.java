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
import java.util.function.Function;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs against the PostgreSQL that .ci/run starts (ZENRIREL_PG_URL, default jdbc:postgresql://127.0.0.1:55432/postgres).
class TableTransferTest {
    private Connection c;
    private final List<String> log = new ArrayList<String>();

    @BeforeEach
    void connect() throws Exception {
        String url = System.getenv().getOrDefault("ZENRIREL_PG_URL", "jdbc:postgresql://127.0.0.1:55432/postgres");
        c = DriverManager.getConnection(url, System.getenv().getOrDefault("ZENRIREL_PG_USER", "postgres"), "");
        try (Statement s = c.createStatement()) {
            s.executeUpdate("DROP TABLE IF EXISTS people");
            s.executeUpdate("CREATE TABLE people (id INTEGER PRIMARY KEY, name VARCHAR(50))");
            s.executeUpdate("INSERT INTO people VALUES (1, 'old')");
        }
    }

    @AfterEach
    void close() throws Exception {
        try (Statement s = c.createStatement()) {
            s.executeUpdate("DROP TABLE IF EXISTS people");
        }
        c.close();
    }

    private IntRunBuffer transfer(Object[][] rows) throws Exception {
        return run(c, "people", rows, context -> new TempTableTransfer(TransferMode.UPSERT, context, 2), new ExecutionOptions());
    }

    private IntRunBuffer run(Connection connection, String table, Object[][] rows, Function<TransferContext, BaseTableTransfer> mode, ExecutionOptions options) throws Exception {
        return run(connection, table, rows, mode, options, new Integer[] { 0, 1 });
    }

    private IntRunBuffer run(Connection connection, String table, Object[][] rows, Function<TransferContext, BaseTableTransfer> mode, ExecutionOptions options, Integer[] mapped) throws Exception {
        boolean upper = connection.getMetaData().storesUpperCaseIdentifiers();
        ColumnDef[] columns = { new ColumnDef(upper ? "ID" : "id", Types.INTEGER, 0), new ColumnDef(upper ? "NAME" : "name", Types.VARCHAR, 50) };
        Vector<Vector> data = new Vector<Vector>();
        for (Object[] row : rows) {
            data.add(new Vector<Object>(Arrays.asList(row)));
        }
        TransferContext context = new TransferContext(new DbConnection(connection, "db"), (level, message) -> log.add(message));
        return mode.apply(context).transferRows(new MemoryResult(null, columns, data), SqlIdentifier.builderWithParts(null, null, table).build(),
                columns, mapped, options);
    }

    private IntRunBuffer insertMode(ExecutionOptions options) throws Exception {
        return run(c, "people", new Object[][] { { 2, "Bob" }, { 3, "Cy" } }, context -> new TempTableInsertMode(TransferMode.INSERT, context, 10), options);
    }

    private String contents() throws Exception {
        return contents(c);
    }

    private static String contents(Connection connection) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ResultSet rs = connection.createStatement().executeQuery("SELECT id, name FROM people ORDER BY id")) {
            while (rs.next()) {
                sb.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
            }
        }
        return sb.toString();
    }

    private boolean tempTableLeft() throws Exception {
        try (ResultSet rs = c.getMetaData().getTables(null, null, "people_cdata_d_temp", null)) {
            return rs.next();
        }
    }

    @Test
    void rowsGoThroughATempTableAndAreUpsertedOnTheKey() throws Exception {
        IntRunBuffer result = transfer(new Object[][] { { 1, "Ann" }, { 2, "Bob" }, { 3, "Cy" } });

        assertEquals(3, result.filledCount);
        assertEquals("1=Ann;2=Bob;3=Cy;", contents());
        assertFalse(tempTableLeft());
        assertTrue(log.stream().anyMatch(m -> m.contains("Merge rows from table")));
    }

    @Test
    void aFailingRowLeavesTheDestinationAsItWasAndDropsTheTempTable() throws Exception {
        assertThrows(Exception.class, () -> transfer(new Object[][] { { 2, "Bob" }, { 3, "Cy" }, { "not a number", "X" } }));

        assertEquals("1=old;", contents());
        assertFalse(tempTableLeft());
        assertTrue(c.getAutoCommit());
        assertTrue(log.stream().anyMatch(m -> m.contains("Unable to transfer rows.")));
    }

    @Test
    void insertModeCopiesTheTempTableIntoTheExistingTable() throws Exception {
        assertEquals(2, insertMode(new ExecutionOptions()).filledCount);

        assertEquals("1=old;2=Bob;3=Cy;", contents());
        assertFalse(tempTableLeft());
    }

    @Test
    void insertModeReplacingTheTableRenamesTheTempTable() throws Exception {
        ExecutionOptions options = new ExecutionOptions();
        options.excludedFlags |= 1;
        insertMode(options);

        assertEquals("2=Bob;3=Cy;", contents());
        assertFalse(tempTableLeft());
        assertTrue(log.stream().anyMatch(m -> m.contains("Rename table")));
    }

    @Test
    void upsertCommandUpdatesMatchingKeysAndInsertsTheRestOnPostgres() throws Exception {
        IntRunBuffer result = run(c, "people", new Object[][] { { 1, "Ann" }, { 2, "Bob" } }, context -> new UpsertCommand(TransferMode.UPSERT, context, 10), new ExecutionOptions());

        assertEquals(2, result.filledCount);
        assertEquals("1=Ann;2=Bob;", contents());
    }

    @Test
    void upsertCommandUsesMergeWhereTheDialectHasNoUpsertClause() throws Exception {
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:upsert")) {
            h2.createStatement().executeUpdate("CREATE TABLE people (id INTEGER PRIMARY KEY, name VARCHAR(50))");
            h2.createStatement().executeUpdate("INSERT INTO people VALUES (1, 'old')");

            run(h2, "PEOPLE", new Object[][] { { 1, "Ann" }, { 2, "Bob" } }, context -> new UpsertCommand(TransferMode.UPSERT, context, 10), new ExecutionOptions());

            assertEquals("1=Ann;2=Bob;", contents(h2));
        }
    }

    @Test
    void tempTableModesMoveTheRowsOutOfALocalTemporaryTableOnH2() throws Exception {
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:temp")) {
            h2.createStatement().executeUpdate("CREATE TABLE people (id INTEGER PRIMARY KEY, name VARCHAR(50))");
            h2.createStatement().executeUpdate("INSERT INTO people VALUES (1, 'old')");

            run(h2, "PEOPLE", new Object[][] { { 1, "Ann" }, { 2, "Bob" } }, context -> new TempTableTransfer(TransferMode.UPSERT, context, 10), new ExecutionOptions());
            run(h2, "PEOPLE", new Object[][] { { 3, "Cy" } }, context -> new TempTableInsertMode(TransferMode.INSERT, context, 10), new ExecutionOptions());
            run(h2, "PEOPLE", new Object[][] { { 4, "Di" } }, context -> new TempTableInsertMode(TransferMode.INSERT, context, 10), new ExecutionOptions());

            assertEquals("1=Ann;2=Bob;3=Cy;4=Di;", contents(h2));
            assertThrows(Exception.class, () -> h2.createStatement().executeQuery("SELECT * FROM \"PEOPLE_cdata_d_temp\""));
        }
    }

    @Test
    void aTempTableBuiltFromTheSourceColumnsKeepsTheDecimalScale() throws Exception {
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:decimal")) {
            h2.createStatement().executeUpdate("CREATE TABLE SHIPMENTS (ID INTEGER PRIMARY KEY, WEIGHT DECIMAL(10, 2))");
            ColumnDef[] columns = { new ColumnDef("ID", Types.INTEGER, 0),
                new ColumnDef(-1, "", "", "", "WEIGHT", Types.DECIMAL, 2, 10, 10, 0, true, false, false, true, true, true, true, null, null, null) };
            Vector<Vector> data = new Vector<Vector>();
            data.add(new Vector<Object>(Arrays.asList(1, new java.math.BigDecimal("7.25"))));
            ExecutionOptions options = new ExecutionOptions();
            options.locked = true;
            options.dirty = false;
            new TempTableTransfer(TransferMode.UPSERT, new TransferContext(new DbConnection(h2, "db"), (level, message) -> log.add(message)), 10)
                .transferRows(new MemoryResult(null, columns, data), SqlIdentifier.builderWithParts(null, null, "SHIPMENTS").build(), columns, new Integer[] { 0, 1 }, options);

            ResultSet rs = h2.createStatement().executeQuery("SELECT WEIGHT FROM SHIPMENTS");
            assertTrue(rs.next());
            assertEquals(new java.math.BigDecimal("7.25"), rs.getBigDecimal(1));
        }
    }

    @Test
    void aTempTableDeclaresADecimalColumnWithItsPrecisionNotItsLength() throws Exception {
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:precision")) {
            h2.createStatement().executeUpdate("CREATE TABLE PARCELS (ID INTEGER PRIMARY KEY, WEIGHT DECIMAL(10, 2))");
            ColumnDef[] columns = { new ColumnDef("ID", Types.INTEGER, 0),
                new ColumnDef(-1, "", "", "", "WEIGHT", Types.DECIMAL, 2, 4, 10, 0, true, false, false, true, true, true, true, null, null, null) };
            Vector<Vector> data = new Vector<Vector>();
            data.add(new Vector<Object>(Arrays.asList(1, new java.math.BigDecimal("12345.25"))));
            ExecutionOptions options = new ExecutionOptions();
            options.locked = true;
            options.dirty = false;
            new TempTableTransfer(TransferMode.UPSERT, new TransferContext(new DbConnection(h2, "db"), (level, message) -> log.add(message)), 10)
                .transferRows(new MemoryResult(null, columns, data), SqlIdentifier.builderWithParts(null, null, "PARCELS").build(), columns, new Integer[] { 0, 1 }, options);

            ResultSet rs = h2.createStatement().executeQuery("SELECT WEIGHT FROM PARCELS");
            assertTrue(rs.next());
            assertEquals(new java.math.BigDecimal("12345.25"), rs.getBigDecimal(1));
        }
    }

    @Test
    void deleteModeRemovesTheRowsMatchingTheMappedColumns() throws Exception {
        c.createStatement().executeUpdate("INSERT INTO people VALUES (2, 'Bob'), (3, 'Cy')");

        IntRunBuffer result = run(c, "people", new Object[][] { { 1, null }, { 3, null } },
                context -> new PreparedQueryStatement(TransferMode.INSERT, context, 10), new ExecutionOptions(), new Integer[] { 0, -1 });

        assertEquals(2, result.filledCount);
        assertEquals("2=Bob;", contents());
    }

    @Test
    void softDeleteMarksTheRowsInsteadOfRemovingThem() throws Exception {
        c.createStatement().executeUpdate("ALTER TABLE people ADD _cdatasync_deleted BOOLEAN DEFAULT FALSE");
        c.createStatement().executeUpdate("INSERT INTO people VALUES (2, 'Bob')");
        ExecutionOptions options = new ExecutionOptions();
        options.prefix = "SoftDelete";

        run(c, "people", new Object[][] { { 2, null } }, context -> new PreparedQueryStatement(TransferMode.INSERT, context, 10), options, new Integer[] { 0, -1 });

        assertEquals("1=old;2=Bob;", contents());
        try (ResultSet rs = c.createStatement().executeQuery("SELECT id FROM people WHERE _cdatasync_deleted")) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
        }
    }
}
