/*
 * Validates ORDER BY on populated simple load statements by wrapping the node in a SelectQuery and
 * running OrderByValidator.
 */
package ZenriRel;

import java.util.List;

final class StrExprOrderByHandler extends QueryNodeHandler {

  public StrExprOrderByHandler(SalesforceMetadataProvider context, List<Exception> errors) {
    super(ExpressionType.StrExprOrderBy, context, errors);
  }

  @Override
  public void process(AbstractSourceObject node, NodeExpression nodeExpr){

      try {
          OrderByValidator test = new OrderByValidator();
          SelectQuery query = new SelectQuery(node);
          test.validate(query);
      }catch(Exception e){
          // Any failure is collected in the shared list instead of being thrown, so visiting
          // continues.
          errors.add(e);
      }
  }

  @Override
  protected boolean accepts(AbstractSourceObject node){
    return isPopulatedSimple(node);
  }
}
