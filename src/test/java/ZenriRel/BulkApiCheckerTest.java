package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BulkApiCheckerTest {

    private static Statement2 statement(String name, String value) throws Exception {
        Statement2 statement = new CacheAware<Object>(null, new RequestInfo(SelectQuery.parse("SELECT Id FROM Account"), 1));
        statement.setProperty(name, value);
        return statement;
    }

    @Test
    void bulkApiIsAskedThroughTheStatementHint() throws Exception {
        assertTrue(BulkApiChecker.isBulkApi(statement("UseBulkAPI", "true")));
        assertFalse(BulkApiChecker.isBulkApi(statement("UseBulkAPI", "false")));
    }

    @Test
    void concurrencyModeIsParallelUnlessSerialIsAsked() throws Exception {
        assertFalse(BulkApiChecker.getBulkStatus(statement("UseBulkAPI", "true")).isSerial());
        assertTrue(BulkApiChecker.getBulkStatus(statement("BulkAPIConcurrencyMode", "serial")).isSerial());
        assertThrows(ApiException.class, () -> BulkApiChecker.getBulkStatus(statement("BulkAPIConcurrencyMode", "Sequential")));
    }
}
