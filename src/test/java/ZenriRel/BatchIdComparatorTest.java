package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class BatchIdComparatorTest {

    @Test
    void ordersIdsAsBase62IgnoringTheChecksumSuffix() {
        List<String> ids = new ArrayList<String>(Arrays.asList(
                "751000000000zzzAAA", "7510000000000aBAAA", "7510000000000AaZZZ", "751000000000009"));
        ids.sort(new BatchIdComparator());
        assertEquals(Arrays.asList("751000000000009", "7510000000000AaZZZ", "7510000000000aBAAA", "751000000000zzzAAA"), ids);
    }
}
