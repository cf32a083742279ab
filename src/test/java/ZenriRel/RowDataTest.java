package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class RowDataTest {

    @Test
    void valuesAreReadByColumnNameThroughTheIndex() throws Exception {
        HashMap<String, Integer> index = new HashMap<String, Integer>();
        index.put("AuthScheme", 0);
        index.put("Interactive", 1);
        Vector<Object> values = new Vector<Object>();
        values.add("OAuth");
        values.add("true");
        RowData row = new RowData(false, index, values, null);
        assertEquals("true", row.lookupValue("Interactive", 0));
        assertEquals("OAuth", row.lookupValue("AuthScheme", 0));
        assertNull(row.lookupValue("Missing", 0));
    }
}
