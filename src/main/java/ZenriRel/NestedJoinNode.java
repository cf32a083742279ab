package ZenriRel;

import java.util.List;

/**
 * Handler registered for ExpressionType.NestedJoin.
 */
final class NestedJoinNode extends QueryNodeHandler {
   
   /**
    * Constructs an instance of {@code NestedJoinNode}.
    *
    * @param metadata  the metadata object
    * @param exceptions the exceptions list
    */
   public NestedJoinNode(SalesforceMetadataProvider metadata, List<Exception> exceptions) {
      super(ExpressionType.NestedJoin, metadata, exceptions);
   }
   
   /**
    * Processes the specified {@code query} in the context of the
    * specified {@code model} with a {@code NormalizationVisitor}.
    *
    * @param query  the query object to process
    * @param model   the scope in context
    */
   @Override
   public void process(AbstractSourceObject query, NodeExpression model) {
      // The query is cast to AbstractLoadStatement, so any other type throws ClassCastException.
      // The visitor gets no parent handler.
      new NormalizationVisitor(null, errors).visit((AbstractLoadStatement)query, context, model);
   }

   /**
    * Determines whether this handler accepts the specified {@code query}.
    *
    * @param query  the query to examine
    * @return {@code true} if the query qualifies; {@code false} otherwise
    */
   @Override
   protected boolean accepts(AbstractSourceObject query) {
      // Acceptance rests entirely on isPopulatedSimple from the base handler.
      return isPopulatedSimple(query);
   }
}
