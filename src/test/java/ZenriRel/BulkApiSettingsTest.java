package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BulkApiSettingsTest {

    private static BindOptions connection(String useBulk, String version) {
        BindOptions options = new BindOptions("Salesforce");
        options.setOption("UseBulkAPI", useBulk);
        if (version != null)
            options.setOption("BulkAPIVersion", version);
        return options;
    }

    private static ColumnDef column(String name, String sfType) {
        return new ColumnDef(0, name, name, name, name, java.sql.Types.VARCHAR, 0, 255, 0, 255, true, false, false, true, true, true, true, null, null,
            java.util.Arrays.asList("sf_type", sfType));
    }

    @Test
    void bulkVersionFollowsTheConnectionOnlyWhenBulkIsOn() {
        assertEquals(BulkApiMode.UNKNOWN, BulkApiSettings.getMode(connection("false", "v2")));
        assertEquals(BulkApiMode.BULK_API_V1, BulkApiSettings.getMode(connection("true", "V1")));
        assertEquals(BulkApiMode.BULK_API_V2, BulkApiSettings.getMode(connection("true", "v2")));
        assertEquals(BulkApiMode.BULK_AUTO, BulkApiSettings.getMode(connection("true", null)));
    }

    @Test
    void objectsSalesforceKeepsOutOfBulkQueriesAreRefused() {
        BindOptions options = connection("true", null);
        assertTrue(BulkApiSettings.isSupportedObject(options, "Account"));
        assertFalse(BulkApiSettings.isSupportedObject(options, "casestatus"));
        assertFalse(BulkApiSettings.isSupportedObject(options, "Topic__Tag"));
        assertFalse(BulkApiSettings.isSupportedObject(options, "sys_tables"));
        assertFalse(BulkApiSettings.isSupportedObject(options, "EntityDefinition"));
    }

    @Test
    void serialJobsAndBinaryFieldsKeepBulkApiOne() {
        BindOptions options = connection("true", null);
        assertFalse(BulkApiV2Rules.requiresV1(options, null));
        options.setOption("BulkAPIConcurrencyMode", "Serial");
        assertTrue(BulkApiV2Rules.requiresV1(options, null));
        assertTrue(BulkApiFieldRules.requiresV1(column("Body", "base64")));
        assertFalse(BulkApiFieldRules.requiresV1(column("Name", "string")));
    }
}
