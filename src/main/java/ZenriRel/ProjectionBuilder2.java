/*
 * Turns a selected column into a ProjectedColumn that carries the SOQL field reference to emit.
 * translateColumn takes either the simple path, which resolves the field against the context's
 * effective row, or the related path, which prefixes the main table alias and a relationship name
 * or field path depending on join type and on which side is the parent. Columns it cannot express
 * are recorded as partial results through the context options and yield an empty name. Columns of
 * a main relation that appear in the select list are passed to an event handler, which must be set
 * first.
 */
package ZenriRel;

public class ProjectionBuilder2 {

  protected ProjectionBuilder2(QueryContext context) {
    this.context = context;
  }

  /**
   * Must be set before select-list columns of a main relation go through an outer join, or
   * buildOuterPath throws.
   */
  public void setEventHandler(ProjectionBuilder builder) {
    eventHandler = builder;
  }

  public ProjectedColumn translateColumn(
      FieldExpression col,
      ClauseType from) throws ApiException3 {
    // When the context reports no offset set, columns resolve directly against the effective row
    // with no path prefix.
    if (!context.hasOffsetSet()) {
      return buildSimpleColumn(col);
    } else {
      // Aggregates are only recorded as partial here, not rejected; resolution still continues
      // through buildRelatedColumn.
      if (col instanceof AggregateExpression && context.hasLimitSet()) {
        context.getOptions().recordPartial(
            col, from,
            "Aggregations in Parent to Child queries are not supported by Salesforce.");
      }
      return buildRelatedColumn(col, from);
    }
  }

  private ProjectedColumn buildSimpleColumn(
      FieldExpression col) throws ApiException3 {
    RelationInfo row = context.getEffectiveRow();
    String fieldName = SalesforceQueryBase.resolveFieldName(
        context.isAllowMultiple(), context.getContext(),
        row.getName(), col.getColumnName());
    return new ProjectedColumn(row, col.getColumnName(), col.getQualifier(), fieldName);
  }

  public ProjectedColumn buildRelatedColumn(
      FieldExpression col,
      ClauseType from) throws ApiException3 {
    // The row spec maps the column to the relation it belongs to; that relation, not the effective
    // row, is stored on the result.
    RelationInfo rhsRow = context.getRowSpec().resolve(col);
    String fieldName = resolveFieldPath(
        context.getPaging().getMainTable(), rhsRow, context.getPaging().getJoinType(), col, from);
    return new ProjectedColumn(rhsRow, col.getColumnName(), col.getQualifier(), fieldName);
  }

  public String resolveFieldPath(
      RelationInfo mainRow,
      RelationInfo row,
      JoinType joinType,
      FieldExpression col,
      ClauseType from) throws ApiException3 {

    String fieldName = SalesforceQueryBase.resolveFieldName(
        context.isAllowMultiple(), context.getContext(),
        row.getName(), col.getColumnName());

    // Columns of the main table are just alias.field; for example, alias a and field Name give
    // a.Name.
    if (context.getPaging().isMainTable(row)) {
      return mainRow.getAlias() + "." + fieldName;
    }

    if (joinType == JoinType.INNER) {
      return buildInnerPath(from, mainRow, row, col, fieldName);
    } else {
      return buildOuterPath(from, mainRow, row, col, fieldName);
    }
  }

  private String buildInnerPath(
      ClauseType from,
      RelationInfo mainRow,
      RelationInfo row,
      FieldExpression col,
      String fieldName) throws ApiException3 {

    JoinRelation rel = context.getPaging().getChildRelationByTable(row);

    if (rel == null) {
      return reportUnsupported(col, row, from);
    }

    // Example: with main alias a, relationship Account and field Name, a direct join gives
    // a.Account.Name; otherwise a right side that is not the parent gives a.<fieldPath>.Name.
    if (IdentifierResolver.rhsMatches(rel, row)) {
      if (rel.isDirectJoin()) {
        return mainRow.getAlias() + "." +
            rel.relationshipName + "." +
            fieldName;
      }
      else if (!rel.isRhsParent()) {
        return mainRow.getAlias() + "." +
            rel.fieldPath + "." +
            fieldName;
      }
    }

    // An inner join whose right side does not match, or whose matching right side is the parent,
    // yields an empty name without recording anything.
    return "";
  }

  private String buildOuterPath(
      ClauseType from,
      RelationInfo mainRow,
      RelationInfo row,
      FieldExpression col,
      String fieldName) throws ApiException3 {

    // A row found as a main relation contributes no field path; only its select-list occurrences
    // are forwarded to the handler, and every other clause gets an empty name.
    if (context.getPaging().getMainRelationByTable(row) != null) {
      // Parent to Child columns are handed to the event handler from the select list
      if (from == ClauseType.SelectListItem) {
        if (null == eventHandler) {
          throw SoqlErrors.create("Parent to Child Events handler is not set.");
        }
        eventHandler.onChildColumn(col);
      }

      return "";
    }

    JoinRelation join = context.getPaging().getChildRelationByTable(row);

    if (join == null) {
      return reportUnsupported(col, row, from);
    }

    // The branches are tried in order: a parent right side or a parent left side uses the
    // relationship name, a right-side match with a parent left side uses the field path, and any
    // other combination is reported as unsupported.
    if (IdentifierResolver.rhsMatches(join, row) && join.isRhsParent()) {
      return mainRow.getAlias() + "." +
          join.relationshipName + "." +
          fieldName;
    }
    else if (IdentifierResolver.lhsMatches(join, row) && join.isLhsParent()) {
      return mainRow.getAlias() + "." +
          join.relationshipName + "." +
          fieldName;
    }
    else if (IdentifierResolver.rhsMatches(join, row) && join.isLhsParent()) {
      return mainRow.getAlias() + "." +
          join.fieldPath + "." +
          fieldName;
    }

    return reportUnsupported(col, row, from);
  }

  private String reportUnsupported(
      FieldExpression col,
      RelationInfo row,
      ClauseType from) throws ApiException3 {
    // When unsupported columns are ignored nothing is recorded, yet the empty name is still
    // returned, so callers get "" either way; the message names the column as, for example,
    // [Account].[Foo].
    if (!context.getOptions().ignoresUnsupported()) {
      context.getOptions().recordPartial(
          col,
          from,
          Strings.format("Unsupported projection column for SOQL query. Column: {0}",
              "[" + row.getName() + "].[" + col.getColumnName() + "]"));
    }

    return "";
  }

  private final QueryContext context;
  private ProjectionBuilder eventHandler;
}
