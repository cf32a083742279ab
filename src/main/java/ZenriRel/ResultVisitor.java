package ZenriRel;

/**
 * Processes a single entry.
 */
interface ResultVisitor
{
    void visit(ResultEntry entry) throws ApiException3;
}
