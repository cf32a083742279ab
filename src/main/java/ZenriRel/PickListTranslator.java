/*
 * Walks a SELECT statement and wraps each qualifying plain field in a ToLabel function call that
 * keeps the field's alias, unless the SkipPickListTranslation list names that field. Label
 * metadata is cached per table in picklistLabels: the root table is loaded first, then each
 * identifier met during the walk. currentTable supplies the table for unqualified fields.
 * Subqueries are returned unchanged, and the order-by clause is not rewritten.
 */
package ZenriRel;

public class PickListTranslator extends AbstractRewriter {

   private final BindOptions connection;
   private final LabelCache picklistLabels;
   private final String[] skipFields;
   private SqlIdentifier currentTable;

   public PickListTranslator(ProviderApi provider) {
      this.picklistLabels = new LabelCache();
      this.connection = (BindOptions)provider;
      // A missing property becomes an empty string before splitting. Entries may be bare field
      // names or Table.Field pairs.
      this.skipFields = Strings.split(Strings.defaultIfNull(
         connection.getProperty("SkipPickListTranslation"), ""), ",");
   }

   @Override
   public boolean handleSelect(SelectQuery query) throws Exception {
      // Any other query type returns false at once and leaves the statement untouched.
      boolean supported = query.getType() == QueryType.SELECT;
      if (supported) {
         currentTable = resolveTable(query.getStatement());
         // currentTable must be set and its labels cached before the rewrite, because
         // wrapPickListField falls back to this table for fields with no table name.
         picklistLabels.put(currentTable, ConfigParser.loadLabels(connection, currentTable));
         collectTables(query.getStatement());
         supported = rewriteStatement(query.getStatement());
      }

      return supported;
   }

   @Override
   protected AbstractElement rewriteNode(AbstractElement element) throws Exception {
      if (element instanceof SubqueryExpr) {
         return element;
      }

      return super.rewriteNode(element);
   }

   @Override
   protected Junction rewriteOrder(Junction where) throws Exception {
      return where;
   }

   @Override
   protected JoinCondition rewriteTable(JoinCondition join) throws Exception {
      rewriteIdentifier(join.getSource());
      return super.rewriteTable(join);
   }

   @Override
   protected SqlIdentifier rewriteIdentifier(SqlIdentifier id) throws Exception {
      // Labels are loaded at most once per identifier, so a table that appears several times is
      // described once.
      if (!picklistLabels.contains(id)) {
         picklistLabels.put(id, ConfigParser.loadLabels(connection, id));
      }
      return super.rewriteIdentifier(id);
   }

   @Override
   protected FieldExpression rewriteExpression(FieldExpression field) throws Exception {
      if (field instanceof FieldExpression2) {
         return wrapPickListField((FieldExpression2)field); 
      }
      
      if (field instanceof AggregateExpression) {
         return rewriteFunction((AggregateExpression)field); 
      }

      return field;
   }

   private FieldExpression wrapPickListField(FieldExpression2 field) throws Exception {
      // A WhereExpression passes through unwrapped.
      if (field instanceof WhereExpression) {
         return field;
      }
      String table = Strings.defaultIfNull(field.getTableName(), currentTable.getValue());
      boolean isPickList = SalesforceQueryBase.isReferenceField(picklistLabels.lookup(table).getDescribeResult(), table, field.getName());
      if (isPickList && !isSkipped(table, field.getName())) {
         ExpressionList<FieldExpression> f = new ExpressionList<FieldExpression>();
         f.add(field);
         return new AggregateExpression("ToLabel", field.getAlias(), f);
      }

      return field;
   }

   private FieldExpression rewriteFunction(AggregateExpression function) throws Exception {
      // The arguments of an existing ToLabel call are left alone, so a field is never wrapped
      // twice. Any other function has each field argument rewritten in place in its argument list.
      if (!Strings.equalsSafe(function.getName(), "ToLabel")) {
         CloneableList args = function.getArguments();
         for (int i=0; i<args.size(); ++i) {
            AbstractElement arg = (AbstractElement) args.get(i);
            if (arg instanceof FieldExpression) {
               args.set(i, rewriteExpression((FieldExpression)arg));
            }
         }
      }

      return function;
   }

   private SqlIdentifier resolveTable(AbstractSourceObject from) throws ApiException3 {
      return from.getTable().getRoot();
   }

   private boolean isSkipped(String tableName, String fieldName) {
      for (String s : skipFields) {
         // For example, the entry "Orders.Status" matches field Status only in table Orders, while
         // a bare "Status" entry matches Status in every table.
         if (Strings.equalsSafe(s, tableName + "." + fieldName) ||
               Strings.equalsSafe(s, fieldName)) {
            return true;
         }
      }
      return false;
   }
}
