package ZenriRel;

public interface Visitor extends StatementVisitor, Handler
{
    void visit(SqlIdentifier identifier) throws Exception;

    void visit(AbstractSourceObject source) throws Exception;

    void visit(Expression expression) throws Exception;

    void visit(FieldExpression expression) throws Exception;

    void visit(IdentifierRef ref) throws Exception;

    @Override
    default void a(SqlIdentifier identifier) throws Exception
    {
        visit(identifier);
    }
}
