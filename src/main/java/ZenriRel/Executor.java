package ZenriRel;

// What a query executor hands to the parts that run on it: its logger and its connection properties.
public interface Executor
{
    Logger getLogger();

    String getProperty(String name);
}
