package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ErrorUtilsTest {

    @Test
    void dataSourceErrorsAreFatalEvenWhenWrapped() {
        ParseException cause = ErrorFactory3.dataSourceException("login failed");
        RuntimeException wrapped = new RuntimeException(cause);
        assertSame(cause, ErrorUtils.findCause(wrapped));
        assertTrue(ErrorUtils.isFatal(wrapped));
    }

    @Test
    void sqlErrorsOnlyMeanTheQueryCannotBeHandledHere() {
        assertFalse(ErrorUtils.isFatal(ErrorFactory3.sqlException("unsupported")));
    }

    @Test
    void errorsFromOutsideTheDriverAreFatal() {
        assertTrue(ErrorUtils.isFatal(new IllegalStateException("boom")));
    }
}
