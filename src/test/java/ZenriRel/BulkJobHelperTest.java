package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class BulkJobHelperTest {

    @Test
    void mapsDelimiterNamesIgnoringCase() {
        assertEquals('^', BulkJobHelper.toDelimiterChar("CARET"));
        assertEquals('\t', BulkJobHelper.toDelimiterChar("tab"));
        assertEquals(',', BulkJobHelper.toDelimiterChar(null));
    }

    @Test
    void rejectsUnknownDelimiter() {
        assertThrows(ApiException3.class, () -> BulkJobHelper.toDelimiterChar("SPACE"));
    }
}
