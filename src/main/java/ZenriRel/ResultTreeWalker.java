/*
 * Visitor that acts only in visitCondition, where an equality between two field expressions sends
 * both sides to FieldRootCollector along with the two root lists. The static collectRoots gathers
 * roots for an identifier from its nested query or, when it has none, from a synthetic select
 * built around its parent.
 */
package ZenriRel;

final class ResultTreeWalker implements Visitor {
   private final CloneableList<SqlIdentifier> rootsA;
   private final CloneableList<SqlIdentifier> rootsB;

   public ResultTreeWalker(CloneableList<SqlIdentifier> rootsA, CloneableList<SqlIdentifier> rootsB) {
      this.rootsA = rootsA;
      this.rootsB = rootsB;
   }

   /**
    * Queries, joins, columns and aliases add nothing.
    */
   @Override
   public void visitQuery(SqlIdentifier identifier) throws ApiException3 {
   }

   @Override
   public void visitJoin(AbstractSourceObject source) throws ApiException3 {
   }

   @Override
   public void visitColumn(FieldExpression expression) throws ApiException3 {
   }

   @Override
   public void visitCondition(Expression expression) throws ApiException3 {
      // An equality where either side is not a field expression adds nothing.
      if(expression instanceof EqualityCondition) {
         EqualityCondition condition = (EqualityCondition)expression;
         if(!(condition.getLeft() instanceof FieldExpression)) {
            return;
         }

         if(!(condition.getRight() instanceof FieldExpression)) {
            return;
         }

         FieldExpression left = (FieldExpression)condition.getLeft();
         FieldExpression right = (FieldExpression)condition.getRight();
         FieldRootCollector.collect(left, this.rootsA, this.rootsB);
         FieldRootCollector.collect(right, this.rootsA, this.rootsB);
      }

   }

   @Override
   public void visitAlias(SqlFragment fragment) throws ApiException3 {
   }

   /**
    * An identifier with neither a nested query nor a parent adds nothing; any failure is rethrown
    * through ErrorFactory with an SQL-category detail.
    */
   public static void collectRoots(SqlIdentifier identifier, CloneableList<SqlIdentifier> roots) throws ApiException3 {
      if(identifier.hasNested()) {
         AbstractLoadStatement statement = identifier.getNestedQuery();

         try {
            collectStatementRoots(statement, roots);
         } catch (Exception e) {
            throw ErrorFactory.wrap(e, new ErrorDetail(ErrorCategory.SQL, StringUtils.getMessage(e)));
         }
      } else if(identifier.hasParent()) {
         SqlIdentifier parent = identifier.getParent();

         try {
            // The synthetic select has a single WhereExpression column and is built around parent,
            // so the collectors walk parent's tables.
            CloneableList columns = new CloneableList();
            columns.add(new WhereExpression());
            collectStatementRoots(new SelectStatement(columns, null, null, new CloneableList(), new CloneableList(), false, parent, new CloneableList(), false, null, null, false, null), roots);
         } catch (Exception e) {
            throw ErrorFactory.wrap(e, new ErrorDetail(ErrorCategory.SQL, StringUtils.getMessage(e)));
         }
      }

   }

   private static void collectStatementRoots(AbstractLoadStatement statement, CloneableList<SqlIdentifier> roots) throws Exception {
      CloneableList collected;
      // When roots is null, a fresh local list is used, so collection still runs but its results
      // are not returned.
      if(roots != null) {
         collected = roots;
      } else {
         collected = new CloneableList();
      }

      // The table-reference collector is set first and the field-root collector second, and both
      // write into the same list.
      statement.setHandler(new TableRefCollector(collected, new AliasResolver()));
      statement.setHandler(new FieldRootCollector(collected));
   }
}
