package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NativeFilterUtilTest {

    private static ColumnDef filter(String... attributes) {
        return new ColumnDef(-1, "NativeFilterDateRange", "", "", "string", 0, 0, 255, 0, 0, true, false, false, true,
                true, true, true, null, null, Arrays.asList(attributes));
    }

    @Test
    void mapsReportTypesWithTheConnectionSettings() {
        assertEquals("decimal", NativeFilterUtil.mapType("CURRENCY", false, false, false));
        assertEquals("double", NativeFilterUtil.mapType("currency", true, false, false));
        assertEquals("boolean", NativeFilterUtil.mapType("boolean", false, false, false));
        assertEquals("string", NativeFilterUtil.mapType("boolean", false, true, false));
        assertEquals("binary", NativeFilterUtil.mapType("base64", false, false, true));
        assertEquals("string", NativeFilterUtil.mapType("base64", false, false, false));
        assertEquals("datetime", NativeFilterUtil.mapType("datetime", false, false, false));
        assertEquals("string", NativeFilterUtil.mapType("picklist", false, false, false));
    }

    @Test
    void readsTheReportFormatQuotedOrNot() {
        assertEquals(ReportFormat.SUMMARY, NativeFilterUtil.parseFormat("\"SUMMARY\""));
        assertEquals(ReportFormat.MATRIX, NativeFilterUtil.parseFormat(" matrix "));
        assertEquals(ReportFormat.UNKNOWN, NativeFilterUtil.parseFormat("MULTI_BLOCK"));
        assertEquals(ReportFormat.UNKNOWN, NativeFilterUtil.parseFormat(null));
    }

    @Test
    void translatesFilterValuesBetweenApiValuesAndLabels() {
        ColumnDef range = filter("other:isNativeFilter", "true", "other:apifieldvalue", "CUSTOM,THIS_MONTH",
                "other:userFieldValue", "All time,This Month");
        assertTrue(NativeFilterUtil.isNativeFilter(range));
        assertEquals("All time", NativeFilterUtil.formatFilterValue(range, "CUSTOM", true));
        assertEquals("THIS_MONTH", NativeFilterUtil.formatFilterValue(range, "this month", false));
        assertEquals("All time;This Month", NativeFilterUtil.formatFilterValue(range, "CUSTOM;THIS_MONTH", true));
        assertEquals("OTHER", NativeFilterUtil.formatFilterValue(range, "OTHER", true));
    }

    @Test
    void leavesValuesOfPlainColumnsAlone() {
        ColumnDef plain = filter("label", "Range");
        assertFalse(NativeFilterUtil.isNativeFilter(plain));
        assertEquals("CUSTOM", NativeFilterUtil.formatFilterValue(plain, "CUSTOM", true));
    }
}
