package ZenriRel;

import java.util.List;

/**
 * Handler that truncates aggregate column names longer than 128 characters
 * in select statements.
 *
 * @see ChainedHandler
 */
public class LongNameTruncatingVisitor extends ChainedHandler {
   
   /**
    * Constructs a new instance of this object with its
    * parent visitor and a list of exceptions.
    *
    * @param parent   the parent visitor to delegate to
    * @param exceptions  the list of exceptions to collect errors during processing
    */
   public LongNameTruncatingVisitor(ChainedHandler parent, List<Exception> exceptions) {
      super(parent, exceptions);
   }

   /**
    * Handles the specified {@code query} object: compound statements are
    * handled side by side, other statements are visited with a
    * {@code TraversalVisitor} and get their long column names truncated.
    *
    * @param query  the query object
    * @param action  the metadata provider
    * @param model  the active scope
    */
   @Override
   public void handle(AbstractSourceObject query, SalesforceMetadataProvider action, Scope model)
         throws Exception {
      
      if (!(query instanceof AbstractLoadStatement)) return;  // Cancel traversal tree
      
      if (query instanceof CompoundStatement) {
         handle(((CompoundStatement)query).getLeft(), action, model);
         handle(((CompoundStatement)query).getRight(), action, model);        
         return;
      }
      
      new TraversalVisitor(this, errors, action, model).visit(query);
      
      SelectStatement selectQuery = (SelectStatement)query;
      CloneableList<Expression2> columns = new CloneableList<Expression2>();
      boolean isTruncated = false;
      
      for (Expression2 expr : selectQuery.getExpressions()) {
         if ((expr instanceof AggregateExpression)
               && Strings.equals(expr.getName()
                                 ,new AggregateExpression(expr.getSource()
                                                         ,((AggregateExpression)expr).getOperand()).getName())
               && (expr.getName().length() > 128)) {
            isTruncated = true;
            String newName = expr.getName().substring(0, 128);
            if (expr instanceof IgnorableColumn) {
               columns.add(new IgnorableColumn(
                     expr.getSource()
                     , newName
                     , ((IgnorableColumn)expr).getOperand()
                     , expr.getAlias()
                     , ((IgnorableColumn)expr).getFlag()
                     , ((IgnorableColumn)expr).getTag()
               ));
            } else {
               columns.add(new AggregateExpression(
                     expr.getSource()
                     , newName
                     , ((AggregateExpression)expr).getOperand()
                     , expr.getAlias()
                     , ((AggregateExpression)expr).getFlag()
               ));
            }
         } else {
            columns.add(expr);
         }
      } // for (expr..)
      
      if (isTruncated) {
         selectQuery.setColumns(columns);
      }
   } // handle(..)
   
}
