package ZenriRel;

public interface StatementVisitor {
    void a(SqlIdentifier identifier) throws Exception;
}
