package ZenriRel;

/**
 * Processes a single entry.
 */
interface ResultVisitor
{
    /**
     * Called once per entry; a failure is raised as ApiException3.
     */
    void visit(FieldInfo entry) throws ApiException3;
}
