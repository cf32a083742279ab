package ZenriRel;

// The state of the statement a system table is read for.
public interface StatementContext
{
    boolean ignoresErrors();
}
