/*
 * Base for handlers that visit query nodes of one expression type. visit skips nodes that accepts
 * rejects and passes the rest to process together with their NodeExpression. Subclasses share the
 * metadata provider and an error list they can append to. They use the two isPopulated checks as
 * acceptance tests.
 */
package ZenriRel;

import java.util.List;

abstract class QueryNodeHandler {
    protected final ExpressionType exprType;
    protected final SalesforceMetadataProvider context;
    protected final List<Exception> errors;

    protected QueryNodeHandler(ExpressionType exprType,
      SalesforceMetadataProvider context, List<Exception> errors) {

      this.exprType = exprType;
      this.context = context;
      this.errors = errors;
    }

    public void visit(AbstractSourceObject node) {
      if (!accepts(node))
        return;

      process(node, NodeExpression.of(node));
    }

    public abstract void process(AbstractSourceObject node, NodeExpression nodeExpr);

    protected abstract boolean accepts(AbstractSourceObject node);

    /**
     * True only for an AbstractLoadStatement that has at least one column and a table.
     */
    protected static boolean isPopulatedSimple(AbstractSourceObject node) {
      if (!(node instanceof AbstractLoadStatement))
        return false;

      boolean isPopulated = true;

      // at least one column is given
      if (node.newColumnList().size() == 0)
        isPopulated = false;

      // a target table is set
      if (node.getTable() == null)
        isPopulated = false;

      return isPopulated;
    }

    protected static boolean isPopulatedAggregate(AbstractSourceObject node) {
      // Accepts insert, update or delete statements that have a table; delete statements need no
      // columns.
      if (!(node instanceof InsertStatement) && !(node instanceof UpdateStatement) && !(node instanceof DeleteStatement))
        return false;

      boolean isPopulated = true;
      if (!(node instanceof DeleteStatement)) {
        // at least one column is given
        if (node.newColumnList().size() == 0)
          isPopulated = false;
      }

      // a target table is set
      if (node.getTable() == null)
        isPopulated = false;

      return isPopulated;
    }

    public ExpressionType getExprType() {
      return exprType;
    }
  }
