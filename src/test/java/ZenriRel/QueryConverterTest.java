package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class QueryConverterTest {

    private static boolean canRetry(String sql) throws Exception {
        return new QueryConverter().canRetry(ParsedStatement.parse(sql).getStatement());
    }

    @Test
    void aggregatesCanBeRetriedLocally() throws Exception {
        assertTrue(canRetry("SELECT Name, COUNT(Id) FROM Account GROUP BY Name"));
        assertTrue(canRetry("SELECT MAX(Amount) FROM Opportunity"));
    }

    @Test
    void plainSelectCannot() throws Exception {
        assertFalse(canRetry("SELECT Id, Name FROM Account WHERE Name = 'a'"));
    }
}
