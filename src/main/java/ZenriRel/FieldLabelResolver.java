package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// The columns of one table found by name or by label; its static helpers are ConfigParser's metadata helpers under the names their callers use.
public class FieldLabelResolver extends ConfigParser {
    private final DescribeResult columns;

    public FieldLabelResolver(DescribeResult columns) {
        this.columns = columns == null ? new DescribeResult() : columns;
    }

    public DescribeResult getDescribeResult() {
        return columns;
    }

    public ColumnDef resolve(String name) {
        int index = columns.indexOf(name, name);
        return index > -1 ? columns.getItem(index) : null;
    }

    public static RequestInfo resolveLabels(RequestInfo command, LabelCache labels) throws ApiException3 {
        SelectStatement select = labels == null || command.getQuery() == null ? null : command.getQuery().getSelect();
        if (select == null || select.getTable() == null)
            return command;
        FieldLabelResolver columns = labels.load(select.getTable());
        for (FieldExpression item : select.getColumns()) {
            if (item instanceof FieldExpression2 && !item.hasAlias() && columns.isLabel(item.getName()))
                item.alias = item.getName();
            columns.renameLabel(item);
        }
        columns.renameLabels(select.getWhereClause());
        return command;
    }

    private boolean isLabel(String name) {
        return !columns.hasColumn(name) && resolve(name) != null;
    }

    private void renameLabels(Expression condition) {
        if (condition instanceof CompoundCriterion) {
            renameLabels(((CompoundCriterion) condition).getLeft());
            renameLabels(((CompoundCriterion) condition).getRight());
        } else if (condition instanceof NotCriterion) {
            renameLabels(((NotCriterion) condition).getOperand());
        } else if (condition instanceof EqualityCondition) {
            renameLabel(((EqualityCondition) condition).getLeft());
        }
    }

    private void renameLabel(AbstractElement element) {
        if (element instanceof FieldExpression2 && isLabel(((FieldExpression2) element).getName()))
            ((FieldExpression2) element).name = resolve(((FieldExpression2) element).getName()).getTypeName();
    }

    public static FieldLabelResolver forTable(ConnectionContext context, SqlIdentifier table) throws ApiException3 {
        return new FieldLabelResolver(describe(context, table.getValue()));
    }

    public static FieldLabelResolver getTable(ConnectionContext context, String tableName) throws ApiException3 {
        return new FieldLabelResolver(describe(context, tableName));
    }

    public static DescribeResult describeTableByName(BindOptions connection, String tableName) throws ApiException3 {
        return describe(connection, tableName);
    }

    public static TableMetadata describe(ConnectionHolder connection, String catalog, String schema, String tableName, boolean required, boolean duplicate) throws ApiException3 {
        for (TableInfo table : ((ConnectionContext) connection).listTables(catalog, schema, tableName, duplicate).getTables()) {
            if (tableName.equalsIgnoreCase(table.getName())) {
                List<String> attributes = new ArrayList<String>();
                for (String name : table.listNames()) {
                    attributes.add(name);
                    attributes.add(table.resolve(name));
                }
                boolean readOnly = !Strings.toBoolean(table.resolve("IsUpdateable"), false) && !Strings.toBoolean(table.resolve("IsInsertable"), false)
                        && !Strings.toBoolean(table.resolve("IsDeletable"), false);
                return new TableMetadata(table.getCatalog(), table.getSchema(), table.getName(), table.getType(), readOnly, table.getDescription(), false, attributes);
            }
        }
        if (required) {
            throw new ApiException3("describe", "The table '" + tableName + "' was not found.");
        }
        return null;
    }

    public static DescribeResult parseFilters(ApiRequest request, String nativeFilters) throws ApiException3 {
        DescribeResult filters = new DescribeResult();
        List<String> names = new ArrayList<String>();
        if (!Strings.isEmpty(nativeFilters))
            for (String name : nativeFilters.split("[,;]"))
                if (!name.trim().isEmpty())
                    names.add(name.trim().toLowerCase(java.util.Locale.ROOT));
        for (ColumnDef column : describeTable(request, request.getParameter("TableName")).getColumns())
            if (NativeFilterUtil.isNativeFilter(column) && (names.isEmpty() || names.contains(column.getTypeName().toLowerCase(java.util.Locale.ROOT))))
                filters.add(column);
        return filters;
    }

    public static VariableScope getScope(ConnectionConfig session) {
        Object connection = session.getAttribute("connection");
        Object owner = connection != null ? connection : session;
        synchronized (VariableScope.class) {
            Object scope = getCached(owner, "VariableScope");
            if (!(scope instanceof VariableScope)) {
                scope = new VariableScope();
                putCached(owner, "VariableScope", scope);
            }
            return (VariableScope) scope;
        }
    }

    public static AbstractElement findElement(Expression condition, String columnName, boolean includeNegated) {
        if (condition instanceof CompoundCriterion) {
            CompoundCriterion compound = (CompoundCriterion) condition;
            AbstractElement found = findElement(compound.getLeft(), columnName, includeNegated);
            return found != null ? found : findElement(compound.getRight(), columnName, includeNegated);
        }
        if (condition instanceof NotCriterion) {
            return includeNegated ? findElement(((NotCriterion) condition).getOperand(), columnName, true) : null;
        }
        if (condition instanceof EqualityCondition) {
            EqualityCondition comparison = (EqualityCondition) condition;
            if (comparison.getOperator() == FilterOperator.EQUAL && columnName.equalsIgnoreCase(comparison.getColumnName())) {
                return comparison.getValue();
            }
        }
        return null;
    }

    public static Logger getLogger(ApiRequest request) {
        return (Logger) request.getObject("logger");
    }

    public static List<NameValuePair> parseProperties(String properties) throws Exception {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        ConnectionStringParser parser = new ConnectionStringParser(properties);
        NameValuePair2 pair;
        while ((pair = parser.nextPair()) != null) {
            if (pair.name != null)
                pairs.add(new NameValuePair(pair.rawName, pair.value));
        }
        return pairs;
    }

    public static boolean isSingleThreaded(BindOptions connection) {
        return !StringUtils.isNullOrEmpty(connection.get("HTTPTestFile")) || connection.getInt("MaxThreads", 5) <= 1;
    }

    public static boolean isSupported(ConnectionConfig config) throws ParseException {
        Object connection = config.getAttribute("connection");
        if (!(connection instanceof BindOptions))
            return false;
        BindOptions options = (BindOptions) connection;
        return options.getBoolean("UseBulkAPI", false) && options.getBoolean("EnablePKChunking", true);
    }

    public static MetadataExceptionMode getReportMode(PropertySource context) {
        return MetadataExceptionMode.parse(context.getProperty("ReportMetadataExceptions"));
    }

    public static ApiRequest copyConfig(ApiRequest request) {
        return new ApiRequest(new HashMap<String, Object>(request.attributes), new ConfigMap(request.getInputs()));
    }

    public static boolean isFallbackEligible(ProviderApi provider) {
        return provider != null && StringUtils.isNullOrEmpty(provider.getProperty("OAuthClientId"));
    }
}
