package ZenriRel;

// How serious a rewriter message is, with the log level it is written at.
public enum Severity
{
    WARNING(2);

    private final int level;

    Severity(int level)
    {
        this.level = level;
    }

    public int getLevel()
    {
        return level;
    }
}
