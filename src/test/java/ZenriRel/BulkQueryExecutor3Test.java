package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BulkQueryExecutor3Test {

    private static BulkApiMode detect(String table, String... settings) throws Exception {
        BindOptions options = new BindOptions("Salesforce");
        options.setOption("UseBulkAPI", "true");
        for (int i = 0; i < settings.length; i += 2)
            options.setOption(settings[i], settings[i + 1]);
        return BulkQueryExecutor3.detectBulkSupport(options, SelectQuery.parse("SELECT Id FROM " + table));
    }

    @Test
    void automaticModeUsesBulkApiTwoUnlessSerialJobsAreAsked() throws Exception {
        assertEquals(BulkApiMode.BULK_API_V2, detect("Account"));
        assertEquals(BulkApiMode.BULK_API_V1, detect("Account", "BulkAPIConcurrencyMode", "Serial"));
        assertEquals(BulkApiMode.BULK_API_V1, detect("Account", "BulkAPIVersion", "v1"));
    }

    @Test
    void noBulkApiWhenTurnedOffOrTheObjectHasNone() throws Exception {
        assertEquals(BulkApiMode.UNKNOWN, detect("Account", "UseBulkAPI", "false"));
        assertEquals(BulkApiMode.UNKNOWN, detect("LeadStatus"));
    }
}
