/*
 * Adds an equality filter on the record-type column for each relation whose metadata has an
 * other:recordTypeId attribute. The column is named RecordTypeId unless the customColumns flag
 * from the context is set. In that case the table is described and the matching column is looked
 * up.
 */
package ZenriRel;

public class RecordTypeFilter {
   private final ConnectionContext context;
   private final boolean customColumns;

   public RecordTypeFilter(ConnectionContext context) {
      this.context = context;
      // Computed once per instance, so every relation filtered by this object uses the same
      // column-naming rule.
      this.customColumns = SalesforceQueryBase.stripCustomSuffix(context);
   }

   public void addRecordTypeFilters(AbstractLoadStatement loadStatement, TableResolver tableResolver) throws ParseException {
      for (RelationInfo relation : tableResolver.getRelations()) {
         String recordTypeId = relation.getMetadata(this.context).getAttribute("other:recordTypeId");
         if (!StringUtils.isNullOrEmpty(recordTypeId)) {
            String recordTypeColumn = this.findRecordTypeColumn(relation);
            // The column is qualified by the relation's alias, set as the schema part of the
            // identifier.
            FieldExpression2 fldExpr = new FieldExpression2(SqlIdentifier.builderFor(relation.getTableName()).setSchema(relation.getAlias()).build(), recordTypeColumn);
            LiteralExpression recordTypeExpr = new LiteralExpression(ValueType.STRING, recordTypeId);
            EqualityCondition compExpr = new EqualityCondition(fldExpr, FilterOperator.EQUAL, recordTypeExpr);
            // One clause is added per matching relation, so two relations that carry ids add two
            // clauses.
            loadStatement.addWhereClause(compExpr);
         }
      }

   }

   private String findRecordTypeColumn(RelationInfo relation) throws ParseException {
      if (!this.customColumns) {
         return "RecordTypeId";
      } else {
         DescribeResult columns = FieldLabelResolver.describe(this.context, relation.getTableName());

         for (ColumnDef column : columns.getColumns()) {
            if (StringUtils.equalsIgnoreCase(SalesforceQueryBase.getInternalFieldName(column), "RecordTypeId")) {
               // The first column whose internal name equals RecordTypeId, ignoring case, supplies
               // the name returned from getTypeName.
               return column.getTypeName();
            }
         }

         // If the description has no such column, the filter cannot be built and this throws.
         throw ErrorFactory3.dataSourceException("Could not find RecordTypeId column for table " + relation.getTableName());
      }
   }
}
