package ZenriRel;

// Gives the rewriter the event log of a connection: its logger under the Query category, or a NullEventLog when the logger wouldn't record warnings.
public final class Logs
{
    private Logs()
    {
    }

    public static EventLog logFor(ConnectionContext source)
    {
        final Logger logger = source == null ? null : source.getLogger();
        if (logger == null || !logger.isEnabled(Severity.WARNING.getLevel()))
            return new NullEventLog();
        return new EventLog()
        {
            @Override
            public void log(Messages message, Severity severity)
            {
                log(message.text(), severity);
            }

            @Override
            public void log(String message, Severity severity)
            {
                logger.log(severity.getLevel(), LogCategory.QUERY, "{0}", message);
            }
        };
    }
}
