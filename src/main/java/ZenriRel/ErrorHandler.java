package ZenriRel;

// Receives the parts of a query that can't be turned into SOQL; a handler that supports partial queries lets the driver evaluate them itself.
public interface ErrorHandler
{
    void recordPartial(Object clause, ClauseType type, String name);

    boolean supportsPartial();

    boolean isPassthrough();

    boolean ignoresUnsupported();

    boolean isStrictMode();
}
