package ZenriRel;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Builds the GROUP BY clause. A member that cannot be grouped server-side is recorded through
 * recordPartial and adds no SQL.
 */
public class GroupByBuilder {

    private final QueryContext fieldResolver;
    private final FunctionSqlBuilder functionResolver;
    private final ProjectionBuilder2 expressionFormatter;

    public GroupByBuilder(QueryContext fieldResolver, ProjectionBuilder2 selectBuilder,
                        FunctionSqlBuilder functionResolver) {

        this.fieldResolver = fieldResolver;
        this.functionResolver = functionResolver;
        this.expressionFormatter = selectBuilder;
    }

    /**
     * Returns the column SQL, or an empty string after recording a partial when the field is
     * marked not groupable, is an address or location compound field, or is case-sensitive.
     */
    public String groupByField(FieldExpression2 f)
        throws ApiException3 {

        String [] unsupportedCompoundTypes = new String[] {"address", "location"};

        FieldLabelResolver resolver;
        String fieldName = f.getName();

        SqlIdentifier qualifier = SoqlUtils.resolveQualifier(f, fieldResolver.getRowSet().getTables());
        resolver = FieldLabelResolver.forTable(fieldResolver.getContext(), qualifier);
        ColumnDef col = resolver.resolve(fieldName);

        String compoundType = SalesforceQueryBase.getCompoundFieldType(col);

        // isgroupable is parsed with true as the fallback.
        if (!StringUtils.parseBoolean(col.resolve("isgroupable"), true)
            || StringUtils.contains(unsupportedCompoundTypes, compoundType, true)) {
            // Not groupable, or an unsupported compound field type.
            fieldResolver.getOptions().recordPartial(
                f, ClauseType.Grouping,
                StringUtils.format("Field '{0}' can not be grouped in a query call.", fieldName));
        } else {
            // Case sensitive fields can not be grouped server-side.
            if (SoqlUtils.isCaseSensitive(col)) {
                fieldResolver.getOptions().recordPartial(
                    f, ClauseType.Grouping,
                    StringUtils.format("Field '{0}' is case-sensitive and can not be grouped server-side.", fieldName));
            
            } else {
                return expressionFormatter.translateColumn(f, ClauseType.Grouping).getSql();
            }
        }

        return "";
    }

    /**
     * Only names listed in calendarFunctions, compared in upper case, can be grouped. Anything
     * else records a partial and returns an empty string.
     */
    public String groupByFunction(AggregateExpression func)
        throws ApiException3 {
        boolean supportedFunction = false;
        String fnname = StringUtils.toUpper(func.getName());

        for (int i = 0; i < SalesforceConfigRegistry.calendarFunctions.length; i++) {
            if (SalesforceConfigRegistry.calendarFunctions[i].equals(fnname)) {
                supportedFunction = true;
                break;
            }
        }
        if (supportedFunction) {
            return functionResolver.toSoql(func, ClauseType.Grouping);
        }
        else {
            fieldResolver.getOptions().recordPartial(func, ClauseType.Grouping,
                                        "Only date aggregate functions are allowed as grouping expressions." );
            return "";
        }
    }

    /**
     * Builds the GROUP BY clause for the query, or returns an empty string
     * when the grouping can not be done server-side.
     */
    public String buildGroupBy()
        throws ApiException3 {

        // limit of 100 in the groupBy clause
        if (fieldResolver.getRowSet().getSelectList().size() >  100) 
            return "";		

        StringBuilder buf = new StringBuilder();

        // With no GROUP BY list, the clause is empty.
        CloneableList<AbstractElement> groupMembers = fieldResolver.getRowSet().getGroupBy();
        if (groupMembers != null) {

            FunctionCatalog fieldMap = fieldResolver.getContext().getFunctionMap(fieldResolver.getRowSet());

            // First ensure all fields are groupable.
            if (!isGroupable(fieldMap))
                return "";

            // Then generate group by clause.
            for (AbstractElement member : groupMembers) {

                // Members that are neither fields nor aggregate expressions add nothing.
                String sql = "";
                if (member instanceof FieldExpression2) {
                    sql = groupByField((FieldExpression2) member);
                } else if (member instanceof AggregateExpression) {
                    sql = groupByFunction((AggregateExpression) member);
                }

                // If already inserted a field into the list separate by comma.
                if (sql.length() > 0) {
                    // Skipped members leave no stray comma, so members a, (skipped), b give "a,
                    // b".
                    buf.append((buf.length() == 0) ? "" : ", ").append(sql);
                }
            }
        }
        return buf.toString();
    }

    /**
     * Determine whether the group by expressions are  groupable in soql.
     */
    private boolean isGroupable(FunctionCatalog fieldMap) {

        SelectStatement rowSet = fieldResolver.getRowSet();
        // Holds lower-cased qualified names such as "account.name", so the lookups below ignore
        // case.
        HashSet groupByExpr = new HashSet();

        // Build group by expressions.
        Iterator itr = rowSet.getGroupBy().iterator();
        while (itr.hasNext()) {
            Object o = itr.next();
            if (!(o instanceof FieldExpression2)) {
                // Only plain fields are collected.
                continue;
            }
            FieldExpression2 f = (FieldExpression2) o;
            SqlIdentifier qualifier = SoqlUtils.resolveQualifier(f, rowSet.getTables());
            
            groupByExpr.add(StringUtils.toLower(qualifiedFieldName(qualifier, f))); 
        }
        

        // if no field expression then return true
        if (groupByExpr.size() == 0)
            return true;

        // Now ensure every handlable select expression is in 
        // the group-by list.        
        for ( FieldExpression f : rowSet.getSelectList()) {
            
            // Each plain field in the select list must also be grouped. One missing field, or a
            // WhereExpression, makes the whole clause empty.
            if (f instanceof FieldExpression2) {
                
                FieldExpression2 cname = (FieldExpression2) f;
                SqlIdentifier qualifier = SoqlUtils.resolveQualifier(cname, rowSet.getTables());
                
                // Where expressions in the select list are not allowed.
                if (f instanceof WhereExpression) {
                    return false;
                }
                if (!groupByExpr.contains(StringUtils.toLower(qualifiedFieldName(qualifier, cname)))){
                    // Not found in group by expr.
                    return false;
                }   
            } else if (f instanceof AggregateExpression) {
                
                // An aggregate applied to a field that is itself grouped also makes the clause
                // empty. For example, grouping by Name while selecting COUNT(Name) returns false.
                CloneableList args = ((AggregateExpression) f).getArguments();
                
                if (args.size() > 0 && args.get(0) instanceof FieldExpression2) {
                    // Find the function applied to the field.
                    SqlFunction fnc;
                    try {
                        fnc = fieldMap.findFunction(f.getName(), 2, null);
                    } catch (Exception ex) {
                        if (fieldResolver.getContext().getLogger() != null) {
                            fieldResolver.getContext().getLogger().log(3, LogCategory.QUERY, ex);
                        }
                        // If the function cannot be resolved, the error is logged and this select
                        // item is skipped rather than treated as a failure.
                        continue;
                    }

                    // Such a function may not be applied to a grouped field.
                    if (fnc != null
                        && fnc.isAggregate()) {
                        // Then check the arguments for references
                        FieldExpression2 cname = (FieldExpression2) args.get(0);
                        
                        SqlIdentifier qualifier = SoqlUtils.resolveQualifier(cname, rowSet.getTables());
                        if (groupByExpr.contains(StringUtils.toLower(qualifiedFieldName(qualifier, cname)))){
                            // Found in group by expr.
                            return false; 
                        }
                    }

                }
            }
        }

        return true;
    }
    
    /**
     * Uses the field's own qualifier when it has one, otherwise the resolved table qualifier.
     * Qualifier Account and field Name give "Account.Name".
     */
    private String qualifiedFieldName(SqlIdentifier qualifier, FieldExpression2 cname) {
    	String strQualifier = (cname.getQualifier() == null) ? qualifier.getValue() : cname.getQualifier().getValue();
        return strQualifier + "." + cname.getName();
    }
}
