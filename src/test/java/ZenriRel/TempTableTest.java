package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TempTableTest {
    private static TempTable accounts() throws Exception {
        TempTable temp = new TempTable();
        temp.createTable("Account#TEMP", new ColumnDef[] {new ColumnDef("Name", 12, 255), new ColumnDef("Industry", 12, 255)});
        ConfigMap row = new ConfigMap();
        row.put("name", "Acme");
        row.put("Industry", "Energy");
        temp.insertRow("account#temp", row);
        ConfigMap second = new ConfigMap();
        second.put("Name", "Globex");
        temp.insertRow("Account#TEMP", second);
        return temp;
    }

    @Test
    void aCursorHandsBackTheSelectedColumnsInTheirOrder() throws Exception {
        AbstractLoadStatement select = (AbstractLoadStatement) SelectQuery.parse("SELECT Industry, Name FROM Account#TEMP").getStatement();
        RowCursor cursor = accounts().openCursor(select);

        assertEquals(2, cursor.indexOf("name"));
        assertTrue(cursor.next());
        assertEquals("Energy", cursor.getString(1));
        assertEquals("Acme", cursor.getString(2));
        assertTrue(cursor.next());
        assertNull(cursor.getString(1));
        assertFalse(cursor.next());
    }

    @Test
    void aWildcardReadsEveryColumnAndAnUnknownColumnIsRefused() throws Exception {
        TempTable temp = accounts();
        RowCursor all = temp.openCursor((AbstractLoadStatement) SelectQuery.parse("SELECT * FROM Account#TEMP").getStatement());
        assertEquals(2, all.getColumnCount());
        assertEquals(0, all.indexOf("ExternalIdColumn"));

        assertThrows(ApiException3.class,
            () -> temp.openCursor((AbstractLoadStatement) SelectQuery.parse("SELECT Phone FROM Account#TEMP").getStatement()));
    }

    @Test
    void resultRowsGoToLastResultInfoAndDroppedTablesAreGone() throws Exception {
        TempTable temp = accounts();
        assertFalse(temp.tableExists("LastResultInfo"));
        java.util.Vector<String> row = new java.util.Vector<>();
        row.add("true");
        temp.writeRow(TempTable.ROW, row);
        assertTrue(temp.tableExists("LastResultInfo"));

        temp.dropTable("ACCOUNT#TEMP");
        assertFalse(temp.tableExists("Account"));
        assertThrows(ApiException3.class, () -> temp.insertRow("Account#TEMP", new ConfigMap()));
    }
}
