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
import org.junit.jupiter.api.Test;

class KafkaDialectTest {
    private final List<String> log = new ArrayList<String>();

    private KafkaDialect open(Connection c) {
        KafkaDialect kafka = new KafkaDialect(null);
        kafka.setConnection(c, "kafka", (level, message) -> log.add(message));
        return kafka;
    }

    @Test
    void addingColumnsBecomesASelectWithoutTheKafkaColumnsQuotingOnlyReservedWords() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
            try (Statement s = c.createStatement()) {
                s.executeUpdate("CREATE TABLE \"orders\" (\"Id\" INT, \"Offset\" BIGINT, \"Timestamp\" TIMESTAMP, \"Partition\" INT, \"Value\" VARCHAR(20))");
            }
            StatementCommand add = new StatementCommand(null);
            add.setTarget(SqlIdentifier.builderWithParts(null, null, "orders").build());
            CloneableList<FieldExpression> extra = new CloneableList<FieldExpression>();
            extra.add(new FieldExpression2("Note"));
            extra.add(new FieldExpression2("Alter"));
            extra.add(new FieldExpression2("Select"));
            add.replaceCommand(new SourceCommand(extra));
            assertEquals("SELECT Id, Value, Note, \"Alter\", \"Select\" FROM orders", open(c).rewriteCommand(add));
        }
    }

    @Test
    void rowsAreWrittenWithColumnAlterationsSwitchedOff() throws Exception {
        String url = System.getenv().getOrDefault("ZENRIREL_PG_URL", "jdbc:postgresql://127.0.0.1:55432/postgres");
        try (Connection c = DriverManager.getConnection(url, System.getenv().getOrDefault("ZENRIREL_PG_USER", "postgres"), "")) {
            try (Statement s = c.createStatement()) {
                s.executeUpdate("DROP TABLE IF EXISTS topic_rows");
                s.executeUpdate("CREATE TABLE topic_rows (id INTEGER, name VARCHAR(50))");
            }
            try {
                ColumnDef[] columns = { new ColumnDef("id", Types.INTEGER, 0), new ColumnDef("name", Types.VARCHAR, 50) };
                Vector<Vector> data = new Vector<Vector>();
                data.add(new Vector<Object>(Arrays.asList(1, "Ann")));
                data.add(new Vector<Object>(Arrays.asList(2, "Bob")));
                IntRunBuffer result = open(c).createTempTable(new MemoryResult(null, columns, data), SqlIdentifier.builderWithParts(null, null, "topic_rows").build(), new ExecutionOptions());

                assertEquals(2, result.filledCount);
                try (ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM topic_rows WHERE name IN ('Ann', 'Bob')")) {
                    rs.next();
                    assertEquals(2, rs.getInt(1));
                }
                assertTrue(log.contains("[DDL|kafka] The column data type/size/drop/name alteration are disabled."), log.toString());
            } finally {
                try (Statement s = c.createStatement()) {
                    s.executeUpdate("DROP TABLE IF EXISTS topic_rows");
                }
            }
        }
    }
}
