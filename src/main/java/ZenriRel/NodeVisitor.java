package ZenriRel;

interface NodeVisitor
{
    void visit(SyntaxNode node) throws LocatedException;
}
