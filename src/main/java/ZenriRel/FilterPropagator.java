/*
 * Adds conditions to a load statement's WHERE clause from its join relations. For an inner join,
 * each resolved table with a child relation gets its id field tested with IS_NOT against the empty
 * criteria. When child relations exist, comparisons on the id of the main relation's right table
 * are copied onto the join column. rewriteCondition walks AND trees and single comparisons,
 * rewriteComparison checks each one with isPropagatable and findJoinColumn, and a null result at
 * any step means nothing is added.
 */
package ZenriRel;

import java.util.Iterator;
import java.util.List;

public class FilterPropagator {

  private final BindOptions bindOptions;
  private final boolean propagateEnabled;

  public FilterPropagator(BindOptions options) {
    this.bindOptions = options;
    // Computed once from the bind options and passed to each field name lookup.
    this.propagateEnabled = SalesforceQueryBase.stripCustomSuffix(options);
  }

  public void propagate(AbstractLoadStatement statement, TableResolver resolver, RelationshipResolver relationships) throws ApiException3 {

    if (relationships.getJoinType() == JoinType.INNER) {
      addNotNullFilters(statement, resolver, relationships);
    }

    if (relationships.getChildCount() > 0) {
      addFilter(statement, resolver, relationships);
    }

  }

  private void addFilter(AbstractLoadStatement statement, TableResolver resolver, RelationshipResolver relationships) throws ApiException3 {
    Expression propagateExpr = null;

    AbstractElement where = statement.getConditionExpr();
    // Without a WHERE clause or a main relation there is nothing to copy, so the statement is left
    // as it is.
    if (where == null) {
      return;
    }

    JoinRelation mainRelation = relationships.getMainRelation();
    if (mainRelation == null) {
      return;
    }

    propagateExpr = rewriteCondition(where, resolver, mainRelation);

    if (propagateExpr != null) {
      statement.addWhereClause(propagateExpr);
    }

  }

  private Expression rewriteCondition(AbstractElement where, TableResolver resolver, JoinRelation mainRelation) throws ApiException3 {
    Expression propagateExpr = null;

    // Only AND trees and comparisons with a field on the left are rewritten; OR trees and any
    // other shape give null.
    if ((where instanceof CompoundCriterion) && (((CompoundCriterion) where).getOperator() == LogicalOp.And)) {
      propagateExpr = rewriteAnd((CompoundCriterion) where, resolver, mainRelation);
    } else if ((where instanceof EqualityCondition) && (((EqualityCondition) where).getLeft() instanceof FieldExpression2)) {
      propagateExpr = rewriteComparison((EqualityCondition) where, resolver, mainRelation);
    }

    return propagateExpr;
  }

  private Expression rewriteAnd(CompoundCriterion where, TableResolver resolver, JoinRelation mainRelation) throws ApiException3 {
    Expression propagateExpr = null;

    Expression left = rewriteCondition(where.getLeft(), resolver, mainRelation);
    Expression right = rewriteCondition(where.getRight(), resolver, mainRelation);

    // If only one side can be rewritten, that side alone is returned, so "t.Id = 5 AND t.Name =
    // 'x'" reduces to the rewritten first comparison when only that one qualifies.
    if ((left != null) && (right != null)) {
      propagateExpr = new CompoundCriterion(left, where.getOperator(), right);
    } else {
      propagateExpr = (left != null) ? left : right;
    }

    return propagateExpr;
  }

  private EqualityCondition rewriteComparison(EqualityCondition where, TableResolver resolver, JoinRelation mainRelation) throws ApiException3 {

    FieldExpression2 field = (FieldExpression2) where.getLeft();

    if (!isPropagatable(field, resolver, mainRelation)) {
      return null;
    }

    FieldExpression joinField = findJoinColumn(mainRelation);

    if (joinField == null) {
      return null;
    }

    // The join field is cloned so the new condition does not share the node held by the join
    // condition.
    joinField = (FieldExpression) joinField.clone();

    // Only a literal or criteria value on the right is copied; a comparison against another column
    // gives null.
    if ((where.getRight() instanceof FilterCriteria) || (where.getRight() instanceof LiteralExpression)) {
      return new EqualityCondition(joinField, where.getOperator(), where.getRight());
    }

    return null;
  }

  // only filters on the related table's id field are carried over
  private boolean isPropagatable(FieldExpression2 field, TableResolver resolver, JoinRelation mainRelation) throws ApiException3 {

    RelationInfo c = resolver.resolve(field);
    if ((c == null) || (!c.matches(mainRelation.rightRelation))) {
      return false;
    }

    // The field must belong to the main relation's right table, and its resolved name must equal
    // "id" by Strings.namesEqual.
    String varToDecl = SalesforceQueryBase.resolveFieldName(this.propagateEnabled, this.bindOptions, mainRelation.rightRelation.getTableName(), field.getName());

    return Strings.namesEqual(varToDecl, "id");
  }

  private FieldExpression findJoinColumn(JoinRelation mainRelation) throws ApiException3 {
    if (mainRelation.condition == null) {
      throw SoqlErrors.relationshipError("Invalid SOQL relationship detected. Cause: {0}.", "Unable to retrieve the join condition for PARENT-TO-CHILD relationship when building filter propagation.");
    }

    if (!(mainRelation.condition.getLeft() instanceof FieldExpression) || !(mainRelation.condition.getRight() instanceof FieldExpression)) {
      return null;
    }

    FieldExpression left = (FieldExpression) mainRelation.condition.getLeft();
    FieldExpression right = (FieldExpression) mainRelation.condition.getRight();

    // Returns the side of the join condition whose field name matches the relation field. If
    // neither matches, or either side is not a plain field, null is returned and no filter is
    // added.
    if (Strings.namesEqual(left.getFieldName(), mainRelation.relationField.getName())) {
      return left;
    }
    if (Strings.namesEqual(right.getFieldName(), mainRelation.relationField.getName())) {
      return right;
    }

    return null;
  }

  private void addNotNullFilters(AbstractLoadStatement statement, TableResolver resolver, RelationshipResolver relationships) throws ApiException3 {
    List relations = resolver.getRelations();

    for (Iterator i = relations.iterator(); i.hasNext();) {
      RelationInfo r = (RelationInfo) i.next();

      JoinRelation rel = relationships.getChildRelationByTable(r);

      if (rel != null) {
        String fld = SalesforceQueryBase.getIdFieldName(this.propagateEnabled, this.bindOptions, r.getTableName());

        // The field uses the table name, with the relation's alias as its schema part.
        FieldExpression2 field = new FieldExpression2(SqlIdentifier.builderFor(r.getTableName()).setSchema(r.getAlias()).build(), fld);

        statement.addWhereClause(new EqualityCondition(field, FilterOperator.IS_NOT, FilterCriteria.getEmpty()));
      }

    }
  }

}
