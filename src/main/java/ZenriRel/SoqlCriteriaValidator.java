/*
 * Decides whether parsed filter conditions can be pushed into a SOQL WHERE clause. Each check
 * returns null when the condition is accepted and a message when it is not; a few paths return an
 * empty string, and an unknown column throws instead. Columns are resolved to tables through the
 * row resolver, and their field metadata comes from the describe context.
 * checkParentToChildCriteria sends literal or list operands to checkCriteria and semi-joins to
 * checkSubqueryCriteria. One instance counts accepted subqueries per table, so it should be reused
 * across a single WHERE clause for the two-subquery limit to hold.
 */
package ZenriRel;

import java.util.HashMap;
import java.util.regex.Pattern;

public class SoqlCriteriaValidator {
    private final BindOptions describeContext;
    private final TableResolver fieldResolver;
    /**
     * Accepted subqueries per normalized main-table name; written only by recordSubquery, read by
     * exceedsSubqueryLimit.
     */
    private final HashMap<String, Integer> subqueryCounts = new HashMap<>();
    private final boolean toolingApi;
    /**
     * Subquery tables rejected outright, together with table names ending in "Tag".
     */
    private static final String[] activityObjects = new String[]{"ActivityHistory", "EventAttendee", "OpenActivity", "Attachments", "Event", "Note", "Task"};

    /**
     * Takes the describe context, the column resolver and the flag that is passed to
     * getObjectInternalName from one query context.
     */
    public SoqlCriteriaValidator(QueryContext queryContext) {
        this.describeContext = queryContext.getContext();
        this.fieldResolver = queryContext.getRowSpec();
        this.toolingApi = queryContext.isAllowMultiple();
    }

    /**
     * Validate if there is any invalid condition in criteria.
     */
    public String checkCriteria(EqualityCondition condition) throws ApiException3 {
        AbstractElement leftOperand = condition.getLeft();
        AbstractElement rightOperand = condition.getRight();

        // Column-to-column comparisons are rejected before the left operand is checked, so a
        // column on the right never reaches metadata lookup.
        if (rightOperand instanceof FieldExpression2) {
            return "Cannot compare two columns in SOQL.";
        }
        if (!(leftOperand instanceof FieldExpression)) {
            return "Unexpected left operand in SOQL criteria.";
        }

        FilterOperator operator = condition.getOperator();
        String tableName = fieldResolver.resolve((FieldExpression) leftOperand).getTableName();
        DescribeResult describeResult = ConfigParser.describe(describeContext, tableName);
        String columnName = ((FieldExpression) leftOperand).getColumnName();

        // An unknown column throws rather than returning a message, which stops validation of the
        // whole query.
        if (!describeResult.hasField(columnName, columnName)) {
            throw RteExceptions.create("Invalid column name '" + columnName + "' for table '" + tableName + "'");
        } else {
            FieldMetadata fieldMetadata = describeResult.getField(columnName);
            if (!this.isSupportedColumn(describeContext, fieldMetadata)) {
                return "Column not supported in SOQL.";
            } else if (IdentifierResolver.isSpecialObjectName(tableName)) {
                return this.checkStaticViewCriteria(condition, fieldMetadata);
            } else if (this.isCaseSensitiveUnsupported(fieldMetadata, condition)) {
                return "This column cannot be used for server-side operations because it is case-sensitive.";
            } else {
                if (!(rightOperand instanceof SubqueryExpr)) {
                    // A missing literal becomes "", so the empty-value test below also covers a
                    // right side with no value.
                    String rightValue = rightOperand.getNode().orElse("");
                    int fieldType = fieldMetadata.getLength();
                    if (fieldType == 16 && Strings.isEmpty(rightValue) && (operator == FilterOperator.IS || operator == FilterOperator.IS_NOT)) {
                        return "Filtering boolean column with IS NULL / IS NOT NULL is not supported.";
                    }

                    // LIKE passes only when fieldType is 12, the column is not an id or reference,
                    // and the pattern has no bracketed range; for example LIKE 'A[0-9]%' is
                    // rejected.
                    if (operator == FilterOperator.LIKE && (fieldType != 12 || SalesforceQueryBase.isIdOrReference(fieldMetadata) || this.matchesIndexRange(rightValue))) {
                        return "Unsupported criteria.";
                    }
                }

                return null;
            }
        }
    }

    private String checkStaticViewCriteria(EqualityCondition condition, FieldMetadata fieldMetadata) {
        // An equality against a literal is always accepted here.
        if (condition.getRight() instanceof LiteralExpression && condition.getOperator() == FilterOperator.EQUAL) {
            return "";
        }

        // Otherwise the condition must be IN with a value list or a CriteriaNode, the left side
        // must be a reference column, and the field's path and type must be allowed by the
        // planner.
        boolean isSupported = (condition.getOperator() == FilterOperator.IN && condition.getRight() instanceof ValueListExpression
                || condition instanceof CriteriaNode) && condition.getLeft() instanceof FieldExpression2;
        if (isSupported && QueryPlanner.isAllowedField(fieldMetadata.getPath(), fieldMetadata.getTypeName())) {
            return "";
        }
        return "Unsupported static view criteria";
    }

    /**
     * Validate if there is any invalid condition that cannot be filtered by SOQL.
     */
    public String checkCriteriaSupported(EqualityCondition criteria) {
        // The left operand is cast to AggregateExpression without a check, so callers must pass
        // only aggregate comparisons. Both a rejected function and a non-literal right side give
        // the same message.
        if (!IdentifierResolver.isSupportedFunction((AggregateExpression) criteria.getLeft())) {
            return "The specified criteria cannot be supported by SOQL.";
        } else {
            return !(criteria.getRight() instanceof LiteralExpression) ? "The specified criteria cannot be supported by SOQL." : null;
        }
    }

    /**
     * Validate if a criteria node contains any invalid condition.
     */
    public String checkCriteriaNode(EqualityCondition condition, EvalContext params) throws ApiException3 {
        // At least one side must be a column; comparing two literals is rejected.
        if (!(condition.getLeft() instanceof FieldExpression) && !(condition.getRight() instanceof FieldExpression)) {
            return "In SOQL criteria, you cannot compare two fixed values.";
        } else {
            if (condition.getLeft() instanceof FieldExpression) {
                FieldExpression fieldExpr = (FieldExpression) condition.getLeft();
                if (fieldExpr.getTable() != null && fieldExpr.getTable().hasNested()) {
                    return "Nested query tables are not allowed in SOQL.";
                }
            }

            // A subquery on the right is accepted only when the condition is a CriteriaNode.
            if (!(condition instanceof CriteriaNode) && condition.getRight() instanceof SubqueryExpr) {
                return "Unsupported subquery type.";
            } else if (isNullIdCriteria(condition) && params.getOptions().isNeedsLinkCheck()) {
                return "Filtering with an empty value is not allowed in SOQL.";
            } else {
                // With link checking on, a reference-typed left column must also be an id or
                // reference field in its table's metadata.
                if (params.getOptions().isNeedsLinkCheck() && condition.getLeft() instanceof FieldExpression2) {
                    FieldExpression2 fieldExpr = (FieldExpression2) condition.getLeft();
                    RelationInfo relation = fieldResolver.resolve(fieldExpr);
                    FieldMetadata fieldMetadata = ConfigParser.describe(describeContext, relation.getTableName()).getField(fieldExpr.getColumnName());
                    if (!SalesforceQueryBase.isIdOrReference(fieldMetadata)) {
                        return "This case does not allow filtering with non-id fields!";
                    }
                }
                return null;
            }
        }
    }

    /**
     * Validate if the criteria node contains a valid subquery condition.
     */
    public String checkSubqueryCriteria(CriteriaNode node, RelationInfo relation, EvalContext params) throws ApiException3 {
        // The right operand is cast to SubqueryExpr before any check runs, so every node passed in
        // must carry a subquery.
        SelectQuery subquery = new SelectQuery(((SubqueryExpr) node.getRight()).getQuery());

        if (!(node.getLeft() instanceof FieldExpression)) {
            return "The left operand is not a column.";
        }

        // The context flag marks the NOT IN form, which is rejected before any metadata lookup.
        if (params.getFlag()) {
            return "Criteria nodes with NOT IN operator and subquery are currently not supported.";
        }

        FieldExpression fieldExpression = (FieldExpression) node.getLeft();
        RelationInfo fieldRelation = fieldResolver.resolve(fieldExpression);
        if (Strings.equalsIgnoreCase(fieldRelation.getObjectName(), "ContentDocumentLink")) {
            return "ContentDocumentLink does not support criteria nodes with IN operator and subquery.";
        }

        if (params.getOptions().isOrPresent()) {
            return "Only AND logic operator is supported with subqueries.";
        }

        // Checked before the later tests, so a third subquery on the same table is refused even if
        // it is valid in every other way; for example two accepted subqueries on Account block a
        // third.
        if (this.exceedsSubqueryLimit(relation)) {
            return "No more than two IN or NOT IN statements per WHERE clause with subqueries.";
        }

        if (!(node.getLeft() instanceof FieldExpression2)) {
            return "The left operand is not a reference or primary key column.";
        }

        if (subquery.hasRelationships()) {
            return "Cannot use relationships in criteria subquery.";
        }

        if (subquery.getTable().hasNested()) {
            return "Nested semi-joins or anti-joins are not supported in SOQL.";
        }

        if (this.hasUnsupportedClauses(subquery)) {
            return "GROUP BY, ORDER BY, and LIMIT aren’t supported in subqueries.";
        }

        if (Strings.equalsIgnoreCase(subquery.getTableName(), relation.getTableName())) {
            return "You can’t query on the same object in a subquery as in the main query.";
        }

        // This guarantees exactly one reference column, which isValidSubqueryJoin relies on when
        // it reads the first column.
        if (!this.hasSingleReferenceColumn(subquery)) {
            return "The selected column in a subquery must be a reference field.";
        }

        FieldExpression2 leftField = (FieldExpression2) node.getLeft();
        if (!fieldResolver.resolve(leftField).matches(relation)) {
            return "The left operand can't use relationships and it should be a column of the main table.";
        }

        String tableName = SalesforceQueryBase.getObjectInternalName(this.toolingApi, describeContext, subquery.getTableName());
        // Activity-style objects and names ending in "Tag" fall to the else branch and are
        // rejected.
        if (!Strings.contains(activityObjects, tableName, true) && !Strings.endsWith(tableName, "Tag", false)) {
            if (subquery.getWhere() != null && SoqlUtils.hasInSubquery(subquery.getWhere())) {
                return "You can’t use subqueries with IN, NOT IN.";
            }

            // Asks the connection to plan the subquery; anything other than a complete plan
            // rejects it.
            if (!this.isSubqueryExecutable(describeContext, subquery)) {
                return "Subquery contains unsupported elements";
            }

            if (!this.isValidSubqueryJoin(describeContext, relation, subquery, leftField)) {
                return "The left operand must query a primary key or foreign key field. The selected field in a subquery can be a reference field (can’t traverse relationships) and it should reference the same object type as the main query.";
            }

            // Counted only after every check has passed, so rejected subqueries never use up the
            // per-table limit.
            this.recordSubquery(relation);
            return null;
        } else {
            return "This object " + tableName + " is not currently supported in subqueries";
        }
    }

    /**
     * Validate if a parent-to-child relationship criteria or subquery is valid.
     */
    public String checkParentToChildCriteria(EvalContext nodeContext, RelationInfo relation) throws ApiException3 {
        // Only equality-style nodes are handled; any other node type gets a message instead of a
        // cast failure.
        if (!(nodeContext.getNode() instanceof EqualityCondition)) {
            return "Unexpected criteria node type.";
        }

        EqualityCondition condition = (EqualityCondition) nodeContext.getNode();
        AbstractElement rightExpr = condition.getRight();
        if (!(condition.getLeft() instanceof FieldExpression2)) {
            return "The left operand in parent-to-child criteria must be a reference column.";
        }

        // Fixed values and value lists go through the ordinary column checks.
        if (rightExpr instanceof LiteralExpression || rightExpr instanceof ValueListExpression) {
            return this.checkCriteria(condition);
        }

        if (condition instanceof CriteriaNode) {
            return this.checkSubqueryCriteria((CriteriaNode) condition, relation, nodeContext);
        }
        return "Only fixed values and semi-joins are supported in parent-to-child criteria.";
    }

    /**
     * Validate if the subquery join condition is valid.
     */
    private boolean isValidSubqueryJoin(BindOptions context, RelationInfo relation, SelectQuery subquery, FieldExpression2 leftField) throws ApiException3 {
        // Reads the first selected column, which hasSingleReferenceColumn has already made the
        // only one.
        FieldMetadata subqueryField = ConfigParser.describe(context, subquery.getTableName()).getField(((FieldExpression) subquery.getColumns().get(0)).getColumnName());
        FieldMetadata mainField = ConfigParser.describe(context, relation.getTableName()).getField(leftField.getColumnName());
        String subqueryTypes = subqueryField.resolve("referenceto");
        String mainTypes = mainField.resolve("referenceto");

        // Without referenceto metadata on either side the join cannot be confirmed. If only one
        // side has it, the comparisons below still run.
        if (Strings.isEmpty(subqueryTypes) && Strings.isEmpty(mainTypes)) {
            return false;
        } else {
            // Accepts a subquery field that points at the main object, or a main field that points
            // at the subquery's object; for example a subquery column with referenceto "Account"
            // filtering Account.
            if (Strings.equalsIgnoreCase(subqueryTypes, relation.getObjectName()) || Strings.equalsIgnoreCase(mainTypes, SalesforceQueryBase.getObjectInternalName(this.toolingApi, context, subqueryField.getPath()))) {
                return true;
            }

            if (Strings.equalsIgnoreCase(subqueryTypes, mainTypes)) {
                return true;
            } else {
                // A polymorphic field lists its target types separated by commas, so each one is
                // compared against the other side's object.
                if (Strings.toBoolean(subqueryField.resolve("isPolymorphic"), false)) {
                    String[] types = Strings.split(subqueryTypes, ",");
                    for (String type : types) {
                        if (Strings.equalsIgnoreCase(type, relation.getObjectName())) {
                            return true;
                        }
                    }
                }

                if (Strings.toBoolean(mainField.resolve("isPolymorphic"), false)) {
                    String[] types = Strings.split(mainTypes, ",");
                    for (String type : types) {
                        if (Strings.equalsIgnoreCase(type, SalesforceQueryBase.getObjectInternalName(this.toolingApi, context, subqueryField.getPath()))) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    private boolean isSupportedColumn(BindOptions context, FieldMetadata fieldMetadata) throws ApiException3 {
        boolean isFilterable = SalesforceQueryBase.isFilterable(fieldMetadata);
        // With AggregateCompoundFields on, a compound field counts as not filterable.
        if (isFilterable && Strings.toBoolean(context.getOption("AggregateCompoundFields"), false)) {
            isFilterable = Strings.isEmpty(SalesforceQueryBase.getCompoundFieldType(fieldMetadata));
        }

        // Pseudo-columns pass even when they are not filterable.
        return isFilterable || Strings.toBoolean(fieldMetadata.resolve("IsPseudoColumn"), false);
    }

    private boolean isCaseSensitiveUnsupported(FieldMetadata fieldMetadata, EqualityCondition condition) throws ApiException3 {
        if (!Strings.toBoolean(fieldMetadata.resolve("caseSensitive"), false)) {
            return false;
        }
        // A case-sensitive column that cannot be filtered is always rejected.
        if (!fieldMetadata.isFilterable()) {
            return true;
        }
        String operator = EqualityCondition.operatorToString(condition.getOperator());
        // For case-sensitive columns only exact-match operators are allowed; LIKE or "<" is
        // rejected.
        return !Strings.contains(new String[]{"=", "!=", "IN", "NOT IN", "IS", "IS NOT"}, operator, false);
    }

    private boolean hasUnsupportedClauses(SelectQuery subquery) {
        // A non-empty items list, a non-empty ORDER BY list or an end expression makes the
        // subquery unsupported.
        return subquery.getItems() != null && subquery.getItems().size() > 0 || subquery.getOrderBy() != null && subquery.getOrderBy().size() > 0 || subquery.getEndExpr() != null;
    }

    private boolean hasSingleReferenceColumn(SelectQuery subquery) {
        return subquery.getColumns().size() == 1 && subquery.getColumns().get(0) instanceof FieldExpression2;
    }


    /**
     * Any exception, including a context that is not a ProviderApi, is treated as not executable.
     */
    private boolean isSubqueryExecutable(BindOptions context, SelectQuery subquery) {
        try {
            SelectQuery statement = subquery;
            RequestInfo request = new RequestInfo(statement, 1, null, null);
            QueryContext2 result = ((ProviderApi) context).getConnection().createBulkStatement(new CacheAware(context, request));
            return result.getQuery() == Completeness.Complete;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean exceedsSubqueryLimit(RelationInfo relation) {
        String tableName = Strings.normalize(relation.getTableName());
        Integer count = this.subqueryCounts.get(tableName);
        // At most two subqueries per table: a count of 2 or more blocks the next one.
        return count != null && count >= 2;
    }

    private void recordSubquery(RelationInfo relation) {
        String tableName = Strings.normalize(relation.getTableName());
        Integer count = this.subqueryCounts.get(tableName);
        // Starts at 1 on first use; the key is normalized the same way as in exceedsSubqueryLimit,
        // so both methods agree.
        this.subqueryCounts.put(tableName, count == null ? 1 : count + 1);
    }

    private boolean matchesIndexRange(String columnValue) {
        String regex = "^.*\\[(\\d+-\\d+|[A-Z]-[A-Z])].*$";
        // Flag 2 is Pattern.CASE_INSENSITIVE, so bracketed letter ranges like "[a-z]" match as
        // well as "[A-Z]" and digit ranges like "[10-20]".
        return Pattern.compile(regex, 2).matcher(columnValue).matches();
    }

    private static boolean isNullIdCriteria(EqualityCondition condition) throws ApiException3 {
        FilterValue filterValue = new FilterValue();
        // Returns false when no filter values can be extracted. Only the second FilterValue is
        // read afterwards.
        if (!ConfigParser.extractFilterValues(condition, new FilterValue(), filterValue, null, condition.getOperator(), "other:internalname")) {
            return false;
        }
        // Matches the sentinel id in either the value list (for IN) or the single value.
        if (filterValue.getValues() != null) {
            for (String value : filterValue.getValues()) {
                if ("000000000000000AAA".equals(value)) {
                    return true;
                }
            }
        }
        return "000000000000000AAA".equals(filterValue.getValue());
    }
}
