package ZenriRel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// Helpers for connection settings: quoting values of a settings string, copying settings, and per-connection caching.
public class ConfigParser {
    private static final Map<Object, Map<String, Object>> cache = new WeakHashMap<>();

    public static boolean requiresBuffering(ProviderApi provider) {
        return provider != null && Strings.toBoolean(provider.getProperty("AutoCache"), false);
    }

    public static String quoteValue(String value) {
        if (value == null) {
            return "";
        }
        boolean quote = false;
        for (int i = 0; i < value.length() && !quote; i++) {
            char c = value.charAt(i);
            quote = c == ';' || c == '"' || c == '\'' || c == '{' || c == '}';
        }
        if (!quote && !value.isEmpty()
                && (Character.isWhitespace(value.charAt(0)) || Character.isWhitespace(value.charAt(value.length() - 1)))) {
            quote = true;
        }
        return quote ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    public static void applyConnection(ConfigMap target, BindOptions options) {
        for (String name : options.getNames()) {
            target.put(name, options.get(name));
        }
    }

    public static void putCached(Object scope, String key, Object value) {
        synchronized (cache) {
            cache.computeIfAbsent(scope, s -> new HashMap<>()).put(key, value);
        }
    }

    public static Object getCached(Object scope, String key) {
        synchronized (cache) {
            Map<String, Object> values = cache.get(scope);
            return values == null ? null : values.get(key);
        }
    }

    public static void clearCached(Object scope, String key) {
        synchronized (cache) {
            Map<String, Object> values = cache.get(scope);
            if (values != null && key == null) {
                values.clear();
            } else if (values != null) {
                values.remove(key);
            }
        }
    }

    public static String formatTypeAttributes(int sqlType, int length, int precision, int scale) {
        StringBuilder sb = new StringBuilder(" xs:type='").append(typeName(sqlType)).append("'");
        if (length > 0) {
            sb.append(" columnsize='").append(length).append("'");
        }
        if (precision > 0) {
            sb.append(" precision='").append(precision).append("'");
        }
        if (scale > 0) {
            sb.append(" scale='").append(scale).append("'");
        }
        return sb.toString();
    }

    public static DescribeResult describe(BindOptions options, String tableName) throws ApiException3 {
        if (!(options instanceof ProviderApi) && options instanceof ConnectionContext) {
            return describeColumns((ConnectionContext) options, tableName);
        }
        return describeTable(providerOf(options, tableName), null, null, tableName);
    }

    private static DescribeResult describeColumns(ConnectionContext connection, String tableName) throws ApiException3 {
        if (tableName == null || tableName.isEmpty()) {
            throw new ApiException3("describe", "The table name must be specified.");
        }
        ColumnDef[] columns;
        try {
            columns = connection.fetchColumns(connection.getCatalog(), connection.getSchemaName(), tableName);
        } catch (ApiException3 e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException3("describe", "Could not describe the table '" + tableName + "': " + e.getMessage(), e);
        }
        if (columns == null) {
            throw new ApiException3("describe", "The table '" + tableName + "' was not found.");
        }
        return new DescribeResult(columns);
    }

    public static AbstractLoadStatement toLoadStatement(AbstractSourceObject statement) {
        AbstractLoadStatement source = null;
        Object where = statement == null ? null : statement.getWhereClause();
        if (statement instanceof InsertStatement) {
            source = ((InsertStatement) statement).getSelect();
        } else if (statement instanceof UpdateStatement) {
            source = ((UpdateStatement) statement).getSelectSource();
        } else if (statement instanceof DeleteStatement && where instanceof EqualityCondition
                && ((EqualityCondition) where).getRight() instanceof SubqueryExpr) {
            source = ((SubqueryExpr) ((EqualityCondition) where).getRight()).getQuery();
        }
        return source != null && Strings.endsWith(source.getTableName(), "#TEMP", true) ? source : null;
    }

    public static String extractValue(AbstractElement where, String fieldName) {
        if (where instanceof CompoundCriterion && ((CompoundCriterion) where).getLogicalOperator() == LogicalOp.And) {
            String left = extractValue(((CompoundCriterion) where).getLeft(), fieldName);
            return left != null ? left : extractValue(((CompoundCriterion) where).getRight(), fieldName);
        }
        if (where instanceof EqualityCondition) {
            EqualityCondition condition = (EqualityCondition) where;
            if (condition.getOperator() == FilterOperator.EQUAL && condition.getLeft() instanceof FieldExpression
                    && Strings.equalsIgnoreCase(((FieldExpression) condition.getLeft()).getColumnName(), fieldName)
                    && condition.getRight() != null) {
                Value value = condition.getRight().getNode();
                return value == null ? null : value.getText();
            }
        }
        return null;
    }

    public static FieldLabelResolver loadLabels(BindOptions options, SqlIdentifier table) throws ApiException3 {
        return new FieldLabelResolver(describe(options, table.getValue()));
    }

    public static DescribeResult describe(ApiRequest request, String tableName) throws ApiException3 {
        return describe((BindOptions) request.getObject("connection"), tableName);
    }

    public static DescribeResult describe(ProviderApi connection, String tableName) throws ApiException3 {
        return describeTable(connection, null, null, tableName);
    }

    public static DescribeResult describeTable(ProviderApi connection, String tableName) throws ApiException3 {
        return describeTable(connection, null, null, tableName);
    }

    public static DescribeResult describeObject(ProviderApi connection, String objectName) throws ApiException3 {
        return describeTable(connection, null, null, objectName);
    }

    public static DescribeResult describeObject(BindOptions options, String objectName) throws ApiException3 {
        return describe(options, objectName);
    }

    public static DescribeResult describeObject(ApiRequest request, String objectName) throws ApiException3 {
        return describe(request, objectName);
    }

    public static DescribeResult describeObject(ApiRequest request, String objectName, boolean required) throws ApiException3 {
        try {
            return describe(request, objectName);
        } catch (ApiException3 e) {
            if (required) {
                throw e;
            }
            return null;
        }
    }

    public static String getProperty(TableReference table, String name) {
        AbstractElement value = table == null ? null : FieldLabelResolver.findElement(table.getCriteria(), name, false);
        return value == null || value.getNode() == null ? null : value.getNode().resolve(null);
    }

    public static DescribeResult describeTable(BindOptions options, String tableName) throws ApiException3 {
        return describe(options, tableName);
    }

    public static DescribeResult describeTable(ApiRequest request, String tableName) throws ApiException3 {
        return describe(request, tableName);
    }

    public static DescribeResult describeTable(ProviderApi connection, String catalog, String schema, String tableName) throws ApiException3 {
        if (tableName == null || tableName.isEmpty()) {
            throw new ApiException3("describe", "The table name must be specified.");
        }
        FieldMetadata[] fields;
        try {
            fields = connection.fetchColumns(catalog, schema, tableName);
        } catch (ApiException3 e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException3("describe", "Could not describe the table '" + tableName + "': " + e.getMessage(), e);
        }
        if (fields == null) {
            throw new ApiException3("describe", "The table '" + tableName + "' was not found.");
        }
        DescribeResult result = new DescribeResult();
        for (FieldMetadata field : fields) {
            result.add(field instanceof ColumnDef ? (ColumnDef) field : toColumn(field));
        }
        return result;
    }

    private static ProviderApi providerOf(BindOptions options, String tableName) throws ApiException3 {
        if (options instanceof ProviderApi) {
            return (ProviderApi) options;
        }
        throw new ApiException3("describe", "The connection cannot describe the table '" + tableName + "'.");
    }

    private static ColumnDef toColumn(FieldMetadata f) {
        return ColumnDef.copyWithLocation(f, f.getId(), f.getName(), f.getLabel(), f.getPath(), f.getPath(),
                f.getTypeName(), f.getTypeName(), f.getLength(), f.getScale(), f.getMaxLength(), f.getPrecision(),
                f.getDisplaySize(), f.isNillable(), f.isDefaultable(), f.isCaseSensitive(), f.isCreateable(),
                f.isUpdateable(), f.isFilterable(), f.isSortable(), f.getRelatedName(), f.getReferenceName());
    }

    public static boolean extractFilterValues(EqualityCondition condition, FilterValue column, FilterValue value,
            DescribeResult columns, FilterOperator operator, String nameAttribute) throws ApiException3 {
        if (condition == null || condition.getOperator() != operator || !(condition.getLeft() instanceof FieldExpression)) {
            return false;
        }
        AbstractElement right = condition.getRight();
        List<String> items = new ArrayList<>();
        if (right instanceof AggregateExpression && (operator == FilterOperator.IN || operator == FilterOperator.NOT_IN)) {
            for (AbstractElement item : ((AggregateExpression) right).getArguments()) {
                if (!addConstant(items, item)) {
                    return false;
                }
            }
        } else if (!addConstant(items, right)) {
            return false;
        }
        column.columnName = condition.getColumnName();
        column.column = findColumn(columns, column.columnName, nameAttribute);
        column.value = column.columnName;
        value.setValues(items);
        return true;
    }

    private static boolean addConstant(List<String> items, AbstractElement element) {
        if (element == null || !element.isEmpty()) {
            return false;
        }
        Value node = element.getNode();
        if (node.isNull()) {
            return false;
        }
        items.add(node.getText());
        return true;
    }

    private static ColumnDef findColumn(DescribeResult columns, String name, String nameAttribute) {
        if (columns == null || name == null) {
            return null;
        }
        ColumnDef found = columns.getColumn(name);
        if (found == null && nameAttribute != null && !nameAttribute.isEmpty()) {
            for (ColumnDef candidate : columns.getColumns()) {
                if (name.equalsIgnoreCase(candidate.resolve(nameAttribute))) {
                    return candidate;
                }
            }
        }
        return found;
    }

    public static TableInfo findTable(ProviderApi connection, String tableName, boolean required) throws ApiException3 {
        ConnectionContext context = (ConnectionContext) connection;
        for (TableInfo table : context.listTables(context.getCatalog(), context.getSchemaName(), tableName, false).getTables()) {
            if (tableName != null && tableName.equalsIgnoreCase(table.getName())) {
                return table;
            }
        }
        if (required) {
            throw new ApiException3("describe", "The table '" + tableName + "' was not found.");
        }
        return null;
    }

    public static TableInfo getTableInfo(ApiRequest request, String tableName, boolean required) throws ApiException3 {
        return findTable((ProviderApi) request.getObject("connection"), tableName, required);
    }

    public static FieldMetadata[] getColumns(ConnectionHolder holder, String tableName) throws Exception {
        FieldMetadata[] columns = ((ProviderApi) holder).fetchColumns(null, null, tableName);
        if (columns == null) {
            throw new ApiException3("describe", "The table '" + tableName + "' was not found.");
        }
        return columns;
    }

    public static String buildSchema(TableInfo table, FieldMetadata[] columns, String selectOp, String insertOp, String updateOp,
            String deleteOp, String getDeletedOp, boolean rsbPrefix) {
        String ns = rsbPrefix ? "rsb" : "api";
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(ns).append(":script xmlns:").append(ns).append("='")
                .append(rsbPrefix ? "http://www.rssbus.com/ns/rsbscript/2" : "http://apiscript.com/ns?v1").append("'>\n\n");
        sb.append("  <").append(ns).append(":info title='").append(StringUtils.escapeXml(table.getName())).append("'");
        sb.append(" desc='").append(StringUtils.escapeXml(table.getDescription() == null ? "" : table.getDescription())).append("'");
        appendOtherAttributes(sb, table);
        sb.append(">\n");
        for (FieldMetadata column : columns) {
            if (column == null) {
                continue;
            }
            sb.append("    <attr name='").append(StringUtils.escapeXml(column.getName())).append("'");
            sb.append(" xs:type='").append(StringUtils.escapeXml(column.getTypeName() == null ? "string" : column.getTypeName())).append("'");
            if (Strings.toBoolean(attributeOf(column, "iskey"), false)) {
                sb.append(" key='true'");
            }
            sb.append(" readonly='").append(!column.isCreateable() && !column.isUpdateable()).append("'");
            sb.append(" required='").append(!column.isNillable() && !column.isDefaultable()).append("'");
            if (column.getLength() > 0) {
                sb.append(" columnsize='").append(column.getLength()).append("'");
            }
            if (column.getPrecision() > 0) {
                sb.append(" precision='").append(column.getPrecision()).append("'");
            }
            if (column.getScale() > 0) {
                sb.append(" scale='").append(column.getScale()).append("'");
            }
            if (column.getLabel() != null) {
                sb.append(" desc='").append(StringUtils.escapeXml(column.getLabel())).append("'");
            }
            appendOtherAttributes(sb, column);
            sb.append(" />\n");
        }
        sb.append("  </").append(ns).append(":info>\n\n");
        appendMethod(sb, ns, "GET", selectOp);
        appendMethod(sb, ns, "POST", insertOp);
        appendMethod(sb, ns, "MERGE", updateOp);
        appendMethod(sb, ns, "DELETE", deleteOp);
        if (getDeletedOp != null) {
            sb.append("  <").append(ns).append(":script method=\"GET\" action=\"GetDeleted\">\n");
            sb.append("    <").append(ns).append(":call op=\"").append(getDeletedOp).append("\">\n");
            sb.append("      <").append(ns).append(":push />\n");
            sb.append("    </").append(ns).append(":call>\n");
            sb.append("  </").append(ns).append(":script>\n\n");
        }
        sb.append("</").append(ns).append(":script>");
        return sb.toString();
    }

    private static String attributeOf(ValueResolver source, String name) {
        String value = source.resolve(name);
        return value != null ? value : source.resolve("OTHER:" + name);
    }

    private static void appendOtherAttributes(StringBuilder sb, ValueResolver source) {
        for (String name : source.listNames()) {
            String value = source.resolve(name);
            if (value != null && name.toUpperCase().startsWith("OTHER:")) {
                sb.append(" other:").append(name.substring("OTHER:".length())).append("='").append(StringUtils.escapeXml(value)).append("'");
            }
        }
    }

    private static void appendMethod(StringBuilder sb, String ns, String method, String op) {
        if (op == null) {
            return;
        }
        sb.append("  <").append(ns).append(":script method=\"").append(method).append("\">\n");
        sb.append("    <").append(ns).append(":call op=\"").append(op).append("\">\n");
        sb.append("      <").append(ns).append(":push />\n");
        sb.append("    </").append(ns).append(":call>\n");
        sb.append("  </").append(ns).append(":script>\n\n");
    }

    public static String getNodeProperty(AbstractElement node, String name) {
        return node instanceof Expression ? getProperty(new TableReference((Expression) node), name) : null;
    }

    public static String buildIteratorId(ApiRequest request, ConfigMap settings) {
        String id = settings.get("iteratorid");
        if (id != null && !id.isEmpty()) {
            return id;
        }
        Object statement = request.getObject("statement");
        Object query = request.getObject("query");
        return "iterator:" + (statement == null ? 0 : System.identityHashCode(statement)) + ":" + (query == null ? "" : query.toString());
    }

    public static int toValueType(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return ValueType.BOOLEAN;
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return ValueType.NUMBER;
            default:
                return ValueType.STRING;
        }
    }

    private static String typeName(int sqlType) {
        switch (sqlType) {
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "long";
            case Types.SMALLINT:
                return "short";
            case Types.TINYINT:
                return "byte";
            case Types.BIT:
            case Types.BOOLEAN:
                return "boolean";
            case Types.DOUBLE:
            case Types.FLOAT:
                return "double";
            case Types.REAL:
                return "float";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "decimal";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "binary";
            default:
                return "string";
        }
    }

    public static void logPage(BindOptions context, String nextToken, int rowCount, long pageStartTime) {
        if (context != null && context.getLogger() != null) {
            context.getLogger().log(3, LogCategory.QUERY, "[Paging] " + rowCount + " rows in " + (System.currentTimeMillis() - pageStartTime) + " ms" + (Strings.isNullOrEmpty(nextToken) ? ", last page" : ", next page token " + nextToken));
        }
    }

    public static void recordStatistics(BindOptions context, String statement, int rowCount, long startTime) {
        if (context != null && context.getLogger() != null) {
            context.getLogger().log(4, LogCategory.QUERY, "[Paging] " + rowCount + " rows read in " + (System.currentTimeMillis() - startTime) + " ms: " + statement);
        }
    }
}
