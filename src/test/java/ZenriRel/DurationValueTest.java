package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class DurationValueTest {

    @Test
    void hoursMayPassADayAndTheSignIsKept() {
        assertEquals("26:00:05", new DurationValue(Duration.ofSeconds(26 * 3600 + 5)).toString());
        assertEquals("-01:02:03", new DurationValue(Duration.ofSeconds(-3723)).toString());
    }
}
