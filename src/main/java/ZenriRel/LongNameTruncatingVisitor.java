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
   public void handle(AbstractSourceObject query, SalesforceMetadataProvider action, ConnectionContext model)
         throws Exception {
      
      // Statements that are not load statements end handling here, and nothing below runs on them.
      if (!(query instanceof AbstractLoadStatement)) return;  // Cancel traversal tree
      
      // Each side of a compound statement is handled on its own. Recursion covers nested
      // compounds.
      if (query instanceof CompoundStatement) {
         handle(((CompoundStatement)query).getLeft(), action, model);
         handle(((CompoundStatement)query).getRight(), action, model);        
         return;
      }
      
      // The traversal runs before any column is renamed.
      new TraversalVisitor(this, errors, action, model).visit(query);
      
      // Every non-compound load statement reaching this point must be a SelectStatement, or the
      // cast throws ClassCastException.
      SelectStatement selectQuery = (SelectStatement)query;
      CloneableList<FieldExpression> columns = new CloneableList<FieldExpression>();
      boolean isTruncated = false;
      
      for (FieldExpression expr : selectQuery.getColumns()) {
         // Three conditions must all hold: the column is an aggregate, its name equals the name a
         // fresh AggregateExpression with the same name and arguments reports, and it is longer
         // than 128 characters. A 200-character name keeps its first 128.
         if ((expr instanceof AggregateExpression)
               && Strings.equals(expr.getName()
                                 ,new AggregateExpression(expr.getName()
                                                         ,((AggregateExpression)expr).getArguments()).getName())
               && (expr.getName().length() > 128)) {
            isTruncated = true;
            String newName = expr.getName().substring(0, 128);
            // IgnorableColumn is checked first so that its arguments and tag survive the rebuild.
            if (expr instanceof IgnorableColumn) {
               columns.add(new IgnorableColumn(
                     newName
                     , expr.getAlias()
                     , ((IgnorableColumn)expr).getArgs()
                     , ((IgnorableColumn)expr).isDistinct()
                     , ((IgnorableColumn)expr).getColumnContext()
                     , ((IgnorableColumn)expr).getTag()
               ));
            } else {
               columns.add(new AggregateExpression(
                     newName
                     , expr.getAlias()
                     , ((AggregateExpression)expr).getArguments()
                     , ((AggregateExpression)expr).isDistinct()
                     , ((AggregateExpression)expr).getColumnContext()
               ));
            }
         } else {
            // All other columns keep their object and position.
            columns.add(expr);
         }
      } // for (expr..)
      
      // The column list is replaced only when at least one name was cut.
      if (isTruncated) {
         selectQuery.setColumns(columns);
      }
   } // handle(..)
   
}
