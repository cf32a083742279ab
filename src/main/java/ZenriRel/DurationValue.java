package ZenriRel;

import java.time.Duration;

// A time of day that may exceed 24 hours or be negative (a MySQL TIME), written as [-]HH:mm:ss.
public final class DurationValue {
    private final Duration duration;

    public DurationValue(Duration duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        long seconds = duration.abs().getSeconds();
        String text = String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        return duration.isNegative() ? "-" + text : text;
    }
}
