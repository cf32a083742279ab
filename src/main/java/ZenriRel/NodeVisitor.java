package ZenriRel;

interface NodeVisitor
{
    void visit(ParseNode node) throws LocatedException;
}
