package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReportMetadataReaderTest {

    private static final String REPORT = "{\"reportMetadata\":{\"reportFormat\":\"TABULAR\","
            + "\"standardDateFilter\":{\"column\":\"CLOSE_DATE\",\"durationValue\":\"CUSTOM\",\"startDate\":null,\"endDate\":null},"
            + "\"standardFilters\":[{\"name\":\"stage\",\"value\":\"Won\"}]},"
            + "\"reportExtendedMetadata\":{\"detailColumnInfo\":{"
            + "\"AMOUNT\":{\"label\":\"Amount\",\"dataType\":\"currency\"},\"NAME\":{\"label\":\"Name\",\"dataType\":\"string\"}}},"
            + "\"reportTypeMetadata\":{\"categories\":[{\"columns\":{\"CLOSE_DATE\":{\"label\":\"Close Date\",\"dataType\":\"date\"},"
            + "\"NAME\":{\"label\":\"Name\",\"dataType\":\"string\"}}}],"
            + "\"standardDateFilterDurationGroups\":[{\"standardDateFilterDurations\":[{\"label\":\"This Month\",\"value\":\"THIS_MONTH\"}]}],"
            + "\"standardFilterInfos\":{\"stage\":{\"label\":\"Stage\",\"type\":\"PICKLIST\","
            + "\"filterValues\":[{\"label\":\"Won\",\"apiName\":\"null\",\"name\":\"WON\"}]}}}}";

    @Test
    void readsDetailColumnsAndNativeFiltersOfATabularReport() throws Exception {
        List<FieldInfo> seen = new ArrayList<>();
        ReportMetadataReader reader = new ReportMetadataReader(new ConnectionContext("Salesforce"), seen::add);
        reader.parseJson(REPORT);
        reader.close();

        assertEquals(7, seen.size());
        assertEquals("AMOUNT", seen.get(0).id);
        assertEquals("Amount", seen.get(0).name);
        assertEquals("decimal", seen.get(0).sqlType);
        FilterInfo date = assertInstanceOf(FilterInfo.class, seen.get(2));
        assertEquals("NativeFilterDate", date.name);
        assertEquals("CLOSE_DATE", date.values);
        assertEquals("Close Date", date.labels);
        FilterInfo range = (FilterInfo) seen.get(3);
        assertEquals("NativeFilterDateRange", range.name);
        assertEquals("/json/reportMetadata/standardDateFilter/durationValue", range.valuePath);
        assertEquals("NativeFilterStartDate", seen.get(4).name);
        FilterInfo stage = (FilterInfo) seen.get(6);
        assertEquals("Stage", stage.name);
        assertEquals("WON", stage.values);
        assertEquals("Won", stage.labels);
        assertEquals("/json/reportMetadata/standardFilters/[1]/value", stage.valuePath);
    }
}
