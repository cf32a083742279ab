package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class AbstractTableBackupTest {

    static class CopyBackup extends AbstractTableBackup {
        CopyBackup(DbConnection connection, LogListener listener) {
            super(connection, true, listener);
        }

        @Override
        public void prepare(SqlIdentifier target) throws Exception {
            backupTable = createBackupTable(target);
            connection.executeUpdate("CREATE TABLE " + connection.formatTable(backupTable) + " AS SELECT * FROM " + target.toSqlString());
            status = TABLE_STATUS_CAN_DROP;
        }

        @Override
        public void run(SqlIdentifier target, ExecutionOptions options) {
        }
    }

    private static boolean tableExists(Connection c, String name) throws Exception {
        try (ResultSet rs = c.getMetaData().getTables(null, null, name, null)) {
            return rs.next();
        }
    }

    @Test
    void dropRemovesTheBackupTableInATransaction() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:backup1")) {
            c.createStatement().executeUpdate("CREATE TABLE Orders (Id INT)");
            List<String> log = new ArrayList<>();
            CopyBackup backup = new CopyBackup(new DbConnection(c, "dest"), (level, message) -> log.add(message));
            SqlIdentifier target = SqlIdentifier.builderWithParts(null, null, "Orders").build();
            backup.prepare(target);
            assertTrue(tableExists(c, "Orders_contoso_backup_table_"));

            backup.drop(target);

            assertFalse(tableExists(c, "Orders_contoso_backup_table_"));
            assertTrue(backup.hasFlag(AbstractTableBackup.TABLE_STATUS_CLEAN));
            assertTrue(c.getAutoCommit());
            assertTrue(log.stream().anyMatch(l -> l.contains("Commit transaction.")), log.toString());
        }
    }

    @Test
    void aFailedDropIsLoggedAndLeavesTheTableDroppable() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:backup2")) {
            c.createStatement().executeUpdate("CREATE TABLE Orders (Id INT)");
            List<String> log = new ArrayList<>();
            CopyBackup backup = new CopyBackup(new DbConnection(c, "dest"), (level, message) -> log.add(level + " " + message));
            SqlIdentifier target = SqlIdentifier.builderWithParts(null, null, "Orders").build();
            backup.prepare(target);
            c.createStatement().executeUpdate("DROP TABLE \"Orders_contoso_backup_table_\"");

            backup.drop(target);

            assertTrue(backup.hasFlag(AbstractTableBackup.TABLE_STATUS_CAN_DROP));
            assertTrue(log.stream().anyMatch(l -> l.startsWith("2 ") && l.contains("Unable to drop the backup table of 'Orders'")), log.toString());
            assertTrue(c.getAutoCommit());
        }
    }
}
