package ZenriRel;

// Where the query rewriter reports what it noticed about a condition.
public interface EventLog
{
    void log(Messages message, Severity severity);

    void log(String message, Severity severity);
}
