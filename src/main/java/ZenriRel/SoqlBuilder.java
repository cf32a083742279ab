package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Writes a SELECT statement as SOQL: the select list (with a parent-to-child subquery), FROM, USING SCOPE, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET.
public class SoqlBuilder implements ProjectionBuilder
{
    private final ConnectionContext connection;
    private final AbstractLoadStatement select;
    private final ErrorHandler handler;
    private final List<FieldExpression> childColumns = new ArrayList<FieldExpression>();
    private final List<Expression> childCriteria = new ArrayList<Expression>();
    private QueryContext context;
    private ProjectionBuilder2 columns;
    private FunctionSqlBuilder functions;
    private WhereClauseBuilder where;
    private OrderByBuilder orderBy;
    private GroupByBuilder groupBy;
    private HavingValidator having;
    private String selectList;
    private final StringBuilder aliasMapping = new StringBuilder();
    private int unaliased;
    private String whereClause;

    public SoqlBuilder(BindOptions connection, AbstractLoadStatement select, ErrorHandler handler)
    {
        this.connection = (ConnectionContext) connection;
        this.select = select;
        this.handler = handler;
    }

    public QueryContext getContext() throws ParseException
    {
        if (context == null)
        {
            boolean stripNames = SalesforceQueryBase.stripCustomSuffix(connection);
            TableResolver tables = new TableResolver(relationsOf(select, stripNames));
            RelationshipResolver relations = new RelationshipResolver(connection, select, handler, tables, stripNames);
            QueryContext built = new QueryContext(connection, select, relations, handler, tables, stripNames);
            columns = new ProjectionBuilder2(built);
            columns.setEventHandler(this);
            functions = new FunctionSqlBuilder(built, columns);
            where = new WhereClauseBuilder(built, columns, functions, this);
            orderBy = new OrderByBuilder(built, columns, functions);
            groupBy = new GroupByBuilder(built, columns, functions);
            having = new HavingValidator(built, where);
            context = built;
        }
        return context;
    }

    private List<RelationInfo> relationsOf(AbstractLoadStatement statement, boolean stripNames)
    {
        List<RelationInfo> relations = new ArrayList<RelationInfo>();
        List<SqlIdentifier> tables = statement instanceof SelectStatement ? ((SelectStatement) statement).getTables() : null;
        if (tables == null || tables.isEmpty())
        {
            tables = new ArrayList<SqlIdentifier>();
            if (statement.getTable() != null)
                tables.add(statement.getTable());
        }
        for (SqlIdentifier table : tables)
        {
            String name = table.getValue();
            String objectName = SalesforceQueryBase.getObjectInternalName(stripNames, connection, name);
            relations.add(new RelationInfo(name, table.getSchema(), objectName));
        }
        return relations;
    }

    public FunctionSqlBuilder getRelationBuilder() throws ParseException
    {
        getContext();
        return functions;
    }

    public OrderByBuilder getOrderByBuilder() throws ParseException
    {
        getContext();
        return orderBy;
    }

    public void putJoinProperties(PropertyMap properties) throws ApiException3
    {
        RelationshipResolver relations = getContext().getPaging();
        properties.put("IsJoin", "true");
        properties.put("JoinTables", relations.buildSoqlFieldList());
        properties.put("isC2pInnerJoin", String.valueOf(relations.getJoinType() == JoinType.INNER));
    }

    public String getSelectList() throws ApiException3
    {
        if (selectList == null)
        {
            QueryContext query = getContext();
            StringBuffer list = new StringBuffer();
            childColumns.clear();
            for (FieldExpression column : query.getRowSet().getSelectList())
            {
                if (column instanceof AggregateExpression)
                {
                    int start = list.length();
                    functions.appendAggregate(query.getRowSet(), (AggregateExpression) column, list, ClauseType.SelectListItem);
                    mapAlias(list.substring(start), column);
                }
                else if (column.isWildcard())
                {
                    appendAllFields(query, list);
                }
                else if (column instanceof FieldExpression2)
                {
                    appendField(list, columns.translateColumn(column, ClauseType.SelectListItem).getSql());
                }
                else
                {
                    handler.recordPartial(column, ClauseType.SelectListItem, Strings.format("Unsupported projection column for SOQL query. Column: {0}", column.getName()));
                }
            }
            appendField(list, buildChildQuery(query));
            if (list.length() == 0)
                appendField(list, "Id");
            selectList = list.toString();
        }
        return selectList;
    }

    private void mapAlias(String written, FieldExpression column)
    {
        String alias = written.endsWith(")") ? "expr" + unaliased++ : written.substring(written.lastIndexOf(' ') + 1);
        if (!alias.startsWith("rsbexpr") && !written.endsWith(")"))
            return;
        if (aliasMapping.length() > 0)
            aliasMapping.append(";");
        aliasMapping.append(alias).append("=").append(column.hasAlias() ? column.getAlias() : column.getName());
    }

    public String getAliasMapping() throws ApiException3
    {
        getSelectList();
        return aliasMapping.toString();
    }

    private void appendAllFields(QueryContext query, StringBuffer list) throws ApiException3
    {
        RelationInfo row = query.getEffectiveRow();
        for (ColumnDef column : ConfigParser.describe(connection, row.getTableName()).getColumns())
        {
            if (Strings.toBoolean(column.resolve("IsPseudoColumn"), false))
                continue;
            String name = Strings.coalesce(SalesforceQueryBase.getInternalFieldName(column), column.getTypeName());
            appendField(list, query.hasOffsetSet() ? row.getAlias() + "." + name : name);
        }
    }

    private static void appendField(StringBuffer list, String field)
    {
        if (Strings.isEmpty(field))
            return;
        if (list.length() > 0)
            list.append(", ");
        list.append(field);
    }

    private String buildChildQuery(QueryContext query) throws ApiException3
    {
        if (childColumns.isEmpty())
            return "";
        JoinRelation main = query.getPaging().getMainRelation();
        if (main == null || Strings.isBlank(main.fieldPath))
            return "";
        StringBuilder fields = new StringBuilder();
        for (FieldExpression column : childColumns)
        {
            RelationInfo row = query.getRowSpec().resolve(column);
            String name = SalesforceQueryBase.resolveFieldName(query.isAllowMultiple(), connection, row.getName(), column.getColumnName());
            if (fields.length() > 0)
                fields.append(", ");
            fields.append(name);
        }
        StringBuilder criteria = new StringBuilder();
        for (Expression criterion : childCriteria)
        {
            String text = where.buildClause(new EvalContext(new FilterAnalysis(query, criterion), criterion, false));
            if (Strings.isEmpty(text))
                continue;
            if (criteria.length() > 0)
                criteria.append(" AND ");
            criteria.append(text);
        }
        return "(" + SqlClauseBuilder.formatSubquery(fields.toString(), main.fieldPath, criteria.toString()) + ")";
    }

    @Override
    public void onChildColumn(FieldExpression column)
    {
        childColumns.add(column);
    }

    @Override
    public void add(Expression criterion)
    {
        childCriteria.add(criterion);
    }

    public String getWhere() throws ApiException3
    {
        if (whereClause == null)
        {
            getContext();
            whereClause = where.buildWhereClause();
        }
        return whereClause;
    }

    public String getGroupBy() throws ApiException3
    {
        getContext();
        return groupBy.buildGroupBy();
    }

    public String getHaving() throws ApiException3
    {
        getContext();
        return having.validate();
    }

    public String build() throws ApiException3
    {
        return toSql(null);
    }

    public String buildQuery(String objectName) throws ApiException3
    {
        return toSql(objectName);
    }

    public String buildScopedQuery(String objectName, String fromId, String toId) throws ApiException3
    {
        StringBuilder range = new StringBuilder();
        if (!Strings.isEmpty(fromId))
            range.append("Id >= ").append(SoqlUtils.quoteLiteral(fromId, FilterOperator.BIGGER_EQUAL));
        if (!Strings.isEmpty(toId))
            range.append(range.length() > 0 ? " AND " : "").append("Id < ").append(SoqlUtils.quoteLiteral(toId, FilterOperator.SMALLER));
        return write(objectName, range.toString());
    }

    public String toSql(String objectName) throws ApiException3
    {
        return write(objectName, null);
    }

    private String write(String objectName, String range) throws ApiException3
    {
        QueryContext query = getContext();
        String fields = getSelectList();
        String filter = getWhere();
        if (!Strings.isEmpty(range))
            filter = Strings.isEmpty(filter) ? range : "(" + filter + ") AND " + range;
        RelationInfo row = query.getEffectiveRow();
        String from = Strings.isEmpty(objectName) ? row.getObjectName() : objectName;
        if (!Strings.equalsIgnoreCase(row.getAlias(), row.getTableName()))
            from = from + " " + row.getAlias();
        String scope = Strings.coalesce(where.getFilterScopeValue(), connection.getOption("FilterScope"));
        StringBuilder soql = new StringBuilder(appendUsingScope("SELECT " + fields + " FROM " + from, filter, scope));
        String grouping = getGroupBy();
        if (!Strings.isEmpty(grouping))
        {
            soql.append(" GROUP BY ").append(grouping);
            String havingClause = getHaving();
            if (!Strings.isEmpty(havingClause))
                soql.append(" HAVING ").append(havingClause);
        }
        String ordering = orderBy.buildOrderByClause();
        if (!Strings.isEmpty(ordering))
            soql.append(" ORDER BY ").append(ordering);
        int limit = query.getRowSet().getEndIndex();
        if (limit >= 0)
            soql.append(" LIMIT ").append(limit);
        int offset = query.getRowSet().getStartIndex();
        if (offset > 0)
            soql.append(" OFFSET ").append(offset);
        return soql.toString();
    }

    public static String appendUsingScope(String selectFrom, String where, String filterScope)
    {
        StringBuilder soql = new StringBuilder(selectFrom);
        if (!Strings.isEmpty(filterScope) && !Strings.equalsIgnoreCase(filterScope, "None"))
            soql.append(" USING SCOPE ").append(filterScope);
        if (!Strings.isEmpty(where))
            soql.append(" WHERE ").append(where);
        return soql.toString();
    }
}
