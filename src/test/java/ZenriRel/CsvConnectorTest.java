package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvConnectorTest {

    @TempDir
    Path dir;

    private CsvConnector open(Path file, String delimiter) throws Exception {
        Hashtable<String, String> table = new Hashtable<>();
        table.put("csv_filePath", file.toString());
        if (delimiter != null) {
            table.put("delimiter", delimiter);
        }
        CsvConnector connector = new CsvConnector(null, table);
        connector.ping();
        return connector;
    }

    private static List<String> rows(CsvConnector connector, String sql) throws Exception {
        Statement2 statement = connector.prepareStatement(new RequestInfo(SelectQuery.parse(sql), 1));
        Result result = connector.executeQuery(statement, null, 0);
        List<String> rows = new ArrayList<>();
        while (result.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < result.getColumnCount(); i++) {
                row.add(result.getValue(i));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    void csvFileIsReadAndAppendedAsATable() throws Exception {
        assertTrue(CsvConnector.acceptsUrl("jdbc:x:Provider=CSVRealDbDataAccess;"));
        assertFalse(CsvConnector.acceptsUrl("jdbc:x:Provider=Other;"));
        Path file = dir.resolve("people.csv");
        Files.write(file, "Name,City\nAnn,Paris\n\"Bob, Jr\",Rome\n".getBytes(StandardCharsets.UTF_8));
        CsvConnector connector = open(file, null);
        assertEquals(Arrays.asList("[Ann, Paris]", "[Bob, Jr, Rome]"), rows(connector, "SELECT * FROM people"));
        FieldMetadata[] columns = connector.listColumns(null, null, "people", null);
        assertEquals("Name", columns[0].getTypeName());
        assertEquals("City", columns[1].getTypeName());

        Statement2 insert = connector.prepareStatement(new RequestInfo(SelectQuery.parse("INSERT INTO people VALUES (?, ?)"), 1));
        connector.executeStatement(insert);
        ElementList params = new ElementList();
        params.add(new Parameter(null, "Cy"));
        params.add(new Parameter(null, "Oslo"));
        connector.executeQuery(insert, params, 0);
        connector.closeConnection();
        assertEquals(Arrays.asList("[Ann, Paris]", "[Bob, Jr, Rome]", "[Cy, Oslo]"), rows(open(file, null), "SELECT * FROM people"));
    }

    @Test
    void bulkLoadAppendsAResultToASemicolonFile() throws Exception {
        Path file = dir.resolve("cities.csv");
        Files.write(file, "City;Country\nParis;FR\n".getBytes(StandardCharsets.UTF_8));
        CsvConnector connector = open(file, "semicolon");
        Vector<Vector> source = new Vector<>();
        source.add(new Vector<>(Arrays.asList("Rome", "IT")));
        source.add(new Vector<>(Arrays.asList("Oslo", "NO")));
        FieldMetadata[] columns = { new FieldMetadata("City", 12, 255), new FieldMetadata("Country", 12, 255) };
        Result result = new ResultSetBuilder(null, null).fromRows(columns, source).getResultSet();
        IntRunBuffer written = connector.a(result, new SqlIdentifier.IdentifierBuilder("cities").build(), new ExecutionOptions());
        connector.closeConnection();
        assertEquals(2, written.filledCount);
        assertEquals(Arrays.asList("[Paris, FR]", "[Rome, IT]", "[Oslo, NO]"), rows(open(file, "semicolon"), "SELECT * FROM cities"));
    }

    @Test
    void rowsInsertedAreReadBackOnTheSameConnection() throws Exception {
        Path file = dir.resolve("towns.csv");
        Files.write(file, "Name,City\nAnn,Paris\n".getBytes(StandardCharsets.UTF_8));
        CsvConnector connector = open(file, null);
        Statement2 insert = connector.prepareStatement(new RequestInfo(SelectQuery.parse("INSERT INTO towns VALUES (?, ?)"), 1));
        connector.executeStatement(insert);
        ElementList params = new ElementList();
        params.add(new Parameter(null, "Cy"));
        params.add(new Parameter(null, "Oslo"));
        connector.executeQuery(insert, params, 0);
        Statement2 select = connector.prepareStatement(new RequestInfo(SelectQuery.parse("SELECT * FROM towns"), 1));
        connector.executeStatement(select);
        Result result = connector.executeQuery(select, null, 0);
        List<String> rows = new ArrayList<>();
        while (result.next()) {
            rows.add(result.getValue(0) + "/" + result.getValue(1));
        }
        connector.closeConnection();
        assertEquals(Arrays.asList("Ann/Paris", "Cy/Oslo"), rows);
    }

    @Test
    void pagedResultKeepsRowNumbersWhenScrollingBackOverBufferedPages() throws Exception {
        ConnectionSettings settings = new ConnectionSettings("Salesforce");
        AbstractResultCursor pages = new AbstractResultCursor(settings, null) {
            Object page = Arrays.asList("a", "b");
            public int getRowCountHint() { return ((List<?>) page).size(); }
            public Object getRawObject() { return page; }
            public void resetCursor(Object obj) { super.resetCursor(obj); page = obj; }
            void loadRow(Object rowValue) { resetCursor(rowValue); }
            protected Object readColumn(int index) { return null; }
        };
        ResultCursor4 source = new ResultCursor4() {
            boolean fetched;
            public void close() {}
            public boolean next() { return !fetched && (fetched = true); }
            public String getCursorName() { return null; }
            public List<ConfigMap> getRows() { return Arrays.asList(new ConfigMap[3]); }
            public List<ConfigMap> getColumnRows() { return null; }
            public DescribeResult getDescribe() { return null; }
            public Exception getError() { return null; }
        };
        PagedCursor paged = (PagedCursor) new ResultSetBuilder(settings, pages).applyPaging(source, 5).getResultSet();
        List<Integer> rows = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            paged.seek(-1);
            while (paged.next()) {
                rows.add(paged.getTotalRows());
            }
        }
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 0, 1, 2, 3, 4), rows);
    }
}
