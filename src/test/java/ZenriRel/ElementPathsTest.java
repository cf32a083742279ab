package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ElementPathsTest {

    @Test
    void matchesWholePathsIgnoringCase() {
        assertTrue(ElementPaths.matches(new StringBuilder("/Envelope/Body/queryResponse"), "/envelope/body/QueryResponse"));
        assertFalse(ElementPaths.matches(new StringBuilder("/Envelope/Body/queryResponse/result"), "/Envelope/Body/queryResponse"));
    }

    @Test
    void starMatchesAnyOneElement() {
        assertTrue(ElementPaths.matches("/Envelope/Body/queryMoreResponse/result", "/Envelope/Body/*/result"));
    }
}
