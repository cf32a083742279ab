/*
 * Callback applied to one item within an execution context; it may throw ParseException.
 */
package ZenriRel;

public interface NodeVisitor2 {

    void visit(ExecutionContext context, RsbItem item) throws ParseException;
}
