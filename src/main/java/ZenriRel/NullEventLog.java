package ZenriRel;

// The event log of a connection that doesn't record rewriter messages: they are dropped.
public class NullEventLog implements EventLog
{
    @Override
    public void log(Messages message, Severity severity)
    {
    }

    @Override
    public void log(String message, Severity severity)
    {
    }
}
