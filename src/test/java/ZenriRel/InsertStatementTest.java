package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class InsertStatementTest {

    @Test
    void parsesColumnsAndSeveralValueRows() throws Exception {
        InsertStatement insert = new InsertStatement(new ResultCursor3("INSERT INTO Account (Name, Industry) VALUES ('a', 'b'), ('c', 'd')"), null);
        assertEquals("Account", insert.getTable().getValue());
        assertEquals(2, insert.getColumns().size());
        assertEquals(2, insert.getRows().size());
        assertEquals("c", insert.getRows().get(1).get(0).getNode().asString(null));
    }

    @Test
    void parsesSelectSource() throws Exception {
        InsertStatement insert = new InsertStatement(new ResultCursor3("INSERT INTO Contact (LastName) SELECT Name FROM Account"), null);
        assertNotNull(insert.getSelect());
        assertEquals(0, insert.getRows().size());
    }

    @Test
    void rejectsRowWithWrongValueCount() {
        assertThrows(ParseException.class,
            () -> new InsertStatement(new ResultCursor3("INSERT INTO Account (Name, Industry) VALUES ('a')"), null));
    }
}
