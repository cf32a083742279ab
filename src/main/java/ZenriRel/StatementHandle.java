package ZenriRel;

// A statement bound to a connection, with the execution settings it runs under.
public interface StatementHandle {
    DataStatementConfig getOptions();
}
