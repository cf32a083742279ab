package ZenriRel;

public final class DateInterval
{
    private final DateTimeUnit part;

    public DateInterval(DateTimeUnit part)
    {
        this.part = part;
    }

    public DateTimeUnit getPart()
    {
        return part;
    }

    @Override
    public String toString()
    {
        return part == null ? "" : part.name();
    }
}
