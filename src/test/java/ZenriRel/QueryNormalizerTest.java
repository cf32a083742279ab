package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class QueryNormalizerTest {

    @Test
    void ambiguityIsANormalizationError() {
        assertTrue(QueryNormalizer.isNormalizationError(new ApiException3("Column Ambiguous Exception", "Column 'Id' is ambiguous.")));
        assertFalse(QueryNormalizer.isNormalizationError(new ApiException3("Normalization No Support Exception", "Not supported.")));
        assertFalse(QueryNormalizer.isNormalizationError(new IllegalStateException("other")));
    }
}
