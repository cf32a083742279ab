/*
 * Query node handler that, for nodes accepted by isPopulatedSimple, wraps the node in a
 * SelectQuery and runs QuerySimplifier on it.
 */
package ZenriRel;

import java.util.List;

final class TableCollector extends QueryNodeHandler {
  public TableCollector(SalesforceMetadataProvider m, List<Exception> errors) {
    super(ExpressionType.TableauOperator, m, errors);
  }

  @Override
  public void process(AbstractSourceObject node, NodeExpression context) {
    try {
      // simplify the query node
      QuerySimplifier simplifier = new QuerySimplifier();
      simplifier.simplify(new SelectQuery(node));
    } catch (Exception e) {
      // Failures go into the shared error list and process returns normally.
      errors.add(e);                     
    }
  }

  @Override
  protected boolean accepts(AbstractSourceObject node) {
    return isPopulatedSimple(node);
  }   
}
