/*
 * Holds everything one query needs, worked out once in the constructor; only whereBuilder can
 * change afterwards. In passthrough mode the row set is the given statement itself; otherwise it
 * is a rewrite of a copied select. The paging data sets the offset and limit flags and decides
 * which relation serves as the effective row.
 */
package ZenriRel;

public class QueryContext {
   private final ConnectionContext context;
   private final RelationshipResolver paging;
   private final ErrorHandler options;
   private final TableResolver rowSpec;
   private final SelectStatement rowSet;
   private final RelationInfo baseRow;
   private final RelationInfo effectiveRow;
   private final boolean allowMultiple;
   private final boolean hasOffset;
   private final boolean hasLimit;
   /**
    * Stays null until setWhereBuilder is called.
    */
   private ClauseBuilder whereBuilder;

   public QueryContext(ConnectionContext context, AbstractLoadStatement select, RelationshipResolver paging, ErrorHandler options, TableResolver rowSpec, boolean allowMultiple) throws ParseException {
      this.context = context;
      this.paging = paging;
      this.options = options;
      this.rowSpec = rowSpec;
      this.allowMultiple = allowMultiple;
      // buildRowSet returns an AbstractLoadStatement, so the result must be a SelectStatement or
      // this cast throws ClassCastException.
      this.rowSet = (SelectStatement) buildRowSet(context, select, options, rowSpec, paging);
      // Offset is set only when paging is non-null and has at least one relation; when paging is
      // null, both flags are false.
      this.hasOffset = paging != null && paging.getRelationCount() > 0;
      // Limit depends on offset as well: 2 relations and 0 children give offset true and limit
      // false.
      this.hasLimit = this.hasOffset && paging.getChildCount() > 0;
      this.baseRow = rowSpec.getRelation(rowSpec.getBaseAlias());
      // When an offset applies, paging's main table replaces the base relation; baseRow is still
      // kept for callers.
      this.effectiveRow = this.hasOffset ? paging.getMainTable() : this.baseRow;
   }

   public ClauseBuilder getWhereBuilder() {
      return this.whereBuilder;
   }

   public void setWhereBuilder(ClauseBuilder whereBuilder) {
      this.whereBuilder = whereBuilder;
   }

   public ConnectionContext getContext() {
      return this.context;
   }

   public SelectStatement getRowSet() {
      return this.rowSet;
   }

   public RelationshipResolver getPaging() {
      return this.paging;
   }

   public ErrorHandler getOptions() {
      return this.options;
   }

   public TableResolver getRowSpec() {
      return this.rowSpec;
   }

   public RelationInfo getBaseRow() {
      return this.baseRow;
   }

   public RelationInfo getEffectiveRow() {
      return this.effectiveRow;
   }

   public boolean isAllowMultiple() {
      return this.allowMultiple;
   }

   public boolean hasOffsetSet() {
      return this.hasOffset;
   }

   public boolean hasLimitSet() {
      return this.hasLimit;
   }

   private static AbstractLoadStatement buildRowSet(ConnectionContext context, AbstractLoadStatement select, ErrorHandler options, TableResolver rowSpec, RelationshipResolver paging) throws ParseException {
      // Passthrough returns the caller's statement unchanged; otherwise rewrite receives a rebuilt
      // SelectQuery instead of select itself.
      return options.isPassthrough() ? select : QueryRewriter.rewrite(context, copyAsTable(select), rowSpec, paging);
   }

   private static AbstractLoadStatement copyAsTable(AbstractLoadStatement select) {
      return (AbstractLoadStatement) new SelectQuery(select).toBuilder().build();
   }
}
