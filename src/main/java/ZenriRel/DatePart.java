package ZenriRel;

public enum DatePart {
    NONE,
    YEAR,
    QUARTER,
    MONTH,
    DAY_OF_YEAR,
    DAY,
    WEEK,
    WEEKDAY,
    HOUR,
    MINUTE,
    SECOND,
    MILLISECOND,
    MICROSECOND,
    NANOSECOND,
    TZ_OFFSET
}
