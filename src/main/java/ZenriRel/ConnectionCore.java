package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

// The bottom of the connection chain: runs the registered operations and the catalog's scripts through the script engine and reads their rows back as metadata and results.
public class ConnectionCore implements MetadataConnection, MetadataConnection2 {
	private static final String OPERATION_PREFIX = "salesforceado";

	private final ConnectionHolder connection;
	private final Map<String, Class> operations;
	private final List<Statement2> statements = new ArrayList<Statement2>();
	private boolean open = true;
	private int timeout;

	public ConnectionCore(ConnectionHolder connection, Map<String, Class> operations) {
		this.connection = connection;
		this.operations = operations != null ? operations : operationsOf(connection);
	}

	private static Map<String, Class> operationsOf(ConnectionHolder connection) {
		Object table = connection instanceof BindOptions ? ((BindOptions) connection).getObject("OperationClasses") : null;
		return table instanceof Map ? (Map<String, Class>) table : new Hashtable<String, Class>();
	}

	public ConnectionHolder getDatabase() {
		return connection;
	}

	public Logger getLogger() {
		return connection instanceof BindOptions ? ((BindOptions) connection).getLogger() : null;
	}

	public String getProperty(String name) {
		return connection.getProperty(name);
	}

	public MetadataConnection2 duplicate() throws Exception {
		return new ConnectionCore(connection, operations);
	}

	public boolean isOpen() throws Exception {
		return open;
	}

	public CatalogInfo[] listCatalogs() throws Exception {
		String catalog = catalogName();
		return catalog == null ? new CatalogInfo[0] : new CatalogInfo[] { new CatalogInfo(catalog) };
	}

	public SchemaInfo[] listSchemas(String catalog) throws Exception {
		String schema = schemaName();
		if (schema == null || !matches(catalog, catalogName())) {
			return new SchemaInfo[0];
		}
		return new SchemaInfo[] { new SchemaInfo(schema, null, null, null) };
	}

	public TableInfo[] listTables(String catalog, String schema, String table, String[] types) throws Exception {
		List<TableInfo> tables = new ArrayList<TableInfo>();
		if (!matches(catalog, catalogName()) || !matches(schema, schemaName())) {
			return new TableInfo[0];
		}
		List<RsbItem> rows = invoke("ListTables", null, null);
		rows.addAll(invoke("ListViews", null, null));
		for (RsbItem row : rows) {
			String name = value(row, "TableName");
			String type = value(row, "TableType");
			if (name == null || !matches(table, name) || !hasType(types, type)) {
				continue;
			}
			tables.add(new TableInfo(name, catalogName(), schemaName(), type, value(row, "label"), value(row, "Description"), null, attributes(row)));
		}
		return tables.toArray(new TableInfo[tables.size()]);
	}

	public ColumnDef[] listColumns(String catalog, String schema, String table, String column) throws Exception {
		List<ColumnDef> columns = new ArrayList<ColumnDef>();
		if (table == null || isPattern(table) && !SalesforceSchemaCatalog.getDefault().hasScript(table + ".RSD")) {
			for (TableInfo info : listTables(catalog, schema, table, null)) {
				for (ColumnDef def : tableColumns(catalog, schema, info.getName(), column)) {
					columns.add(def);
				}
			}
			return columns.toArray(new ColumnDef[columns.size()]);
		}
		return tableColumns(catalog, schema, table, column);
	}

	private ColumnDef[] tableColumns(String catalog, String schema, String table, String column) throws Exception {
		List<ColumnDef> columns = new ArrayList<ColumnDef>();
		if (!matches(catalog, catalogName()) || !matches(schema, schemaName())) {
			return new ColumnDef[0];
		}
		String script = SalesforceSchemaCatalog.getDefault().getScript(table + ".RSD");
		if (script != null) {
			return scriptColumns(table, scriptInfo(table + ".RSD", script), column);
		}
		Hashtable<String, String> inputs = new Hashtable<String, String>();
		inputs.put("TableName", table);
		int position = 0;
		for (RsbItem row : invoke("ListColumns", inputs, null)) {
			String name = value(row, "ColumnName");
			position++;
			if (name == null || !matches(column, name)) {
				continue;
			}
			String dataType = value(row, "DataTypeName");
			boolean readOnly = Strings.toBoolean(value(row, "IsReadOnly"), false);
			columns.add(new ColumnDef(position, catalogName(), schemaName(), table, name, SoapTypes.toSqlType(dataType), 0,
					Strings.toInt(value(row, "ColumnSize"), 0), Strings.toInt(value(row, "NumericPrecision"), 0), Strings.toInt(value(row, "NumericScale"), 0),
					Strings.toBoolean(value(row, "IsNullable"), true), true, false, !readOnly, !readOnly, true, true,
					value(row, "Description"), value(row, "referenceto"), attributes(row)));
		}
		return columns.toArray(new ColumnDef[columns.size()]);
	}

	private ColumnDef[] scriptColumns(String table, TagElement info, String column) {
		List<ColumnDef> columns = new ArrayList<ColumnDef>();
		int position = 0;
		for (Object child : info == null ? new ArrayList<Object>() : info.getChildren()) {
			TagElement attr = (TagElement) child;
			String name = attribute(attr, "name");
			if (!attr.getTagName().equals("attr") || name == null) {
				continue;
			}
			position++;
			name = name.replace("#", "");
			if (!matches(column, name)) {
				continue;
			}
			String type = attribute(attr, "xs:type") == null ? "string" : attribute(attr, "xs:type");
			boolean readOnly = Strings.toBoolean(attribute(attr, "readonly"), false);
			List<String> attributes = new ArrayList<String>();
			attributes.add("IsKey");
			attributes.add(String.valueOf(Strings.toBoolean(attribute(attr, "key"), false)));
			attributes.add("SystemDataType");
			attributes.add(type);
			String description = attribute(attr, "desc") != null ? attribute(attr, "desc") : attribute(attr, "description");
			columns.add(new ColumnDef(position, catalogName(), schemaName(), table, name, SoapTypes.toSqlType(type), 0,
					Strings.toInt(attribute(attr, "columnsize"), 2000), 0, 0, !Strings.toBoolean(attribute(attr, "required"), false), true, false,
					!readOnly, !readOnly, true, true, description, null, attributes));
		}
		return columns.toArray(new ColumnDef[columns.size()]);
	}

	public FunctionInfo[] listFunctions(String catalog, String schema, String function) throws Exception {
		List<FunctionInfo> functions = new ArrayList<FunctionInfo>();
		Object names = connection instanceof ProviderApi ? ((ProviderApi) connection).evaluate(ConnectionProperty.ServerSideFunctions) : null;
		if (names instanceof String[] && matches(catalog, catalogName()) && matches(schema, schemaName())) {
			for (String name : (String[]) names) {
				if (matches(function, name)) {
					functions.add(new FunctionInfo(catalogName(), schemaName(), name, null, java.sql.DatabaseMetaData.functionResultUnknown, name));
				}
			}
		}
		return functions.toArray(new FunctionInfo[functions.size()]);
	}

	public ProcedureInfo[] listProcedures(String catalog, String schema, String procedure, int kind) throws Exception {
		List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();
		if (!matches(catalog, catalogName()) || !matches(schema, schemaName())) {
			return new ProcedureInfo[0];
		}
		SalesforceSchemaCatalog scripts = SalesforceSchemaCatalog.getDefault();
		for (String name : scripts.getScriptNames()) {
			if (!name.endsWith(".RSB")) {
				continue;
			}
			TagElement info = scriptInfo(name, scripts.getScript(name));
			String title = info == null ? null : attribute(info, "title");
			String base = name.substring(0, name.length() - ".RSB".length());
			if (title != null && title.replace(" ", "").equalsIgnoreCase(base)) {
				base = title.replace(" ", "");
			}
			if (info == null || !matches(procedure, base) || Strings.toBoolean(attribute(info, "other:ishidden"), false)) {
				continue;
			}
			List<String> attributes = new ArrayList<String>();
			for (Object attr : info.attributes) {
				attributes.add(((TagAttribute) attr).getName());
				attributes.add(((TagAttribute) attr).getValue());
			}
			procedures.add(new ProcedureInfo(catalogName(), schemaName(), base, attribute(info, "other:storedproceduretype"), false, attributes));
		}
		return procedures.toArray(new ProcedureInfo[procedures.size()]);
	}

	public PrimaryKeyInfo[] listPrimaryKeys(String catalog, String schema, String table) throws Exception {
		List<PrimaryKeyInfo> keys = new ArrayList<PrimaryKeyInfo>();
		for (ColumnDef column : listColumns(catalog, schema, table, null)) {
			if (Strings.toBoolean(column.getAttribute("IsKey"), false)) {
				keys.add(new PrimaryKeyInfo(column.getName(), column.getLabel(), column.getPath(), column.getTypeName(), keys.size() + 1, "PK_" + column.getPath()));
			}
		}
		return keys.toArray(new PrimaryKeyInfo[keys.size()]);
	}

	public ForeignKeyInfo[] listForeignKeys(String catalog, String schema, String table) throws Exception {
		List<ForeignKeyInfo> keys = new ArrayList<ForeignKeyInfo>();
		for (ColumnDef column : listColumns(catalog, schema, table, null)) {
			String referenced = column.getReferenceName();
			if (Strings.isNullOrEmpty(referenced)) {
				continue;
			}
			for (String target : referenced.split(",")) {
				PrimaryKeyInfo key = new PrimaryKeyInfo(column.getName(), column.getLabel(), target.trim(), "Id", 1, "PK_" + target.trim());
				keys.add(new ForeignKeyInfo(key, column.getName(), column.getLabel(), column.getPath(), column.getTypeName(), "FK_" + column.getPath() + "_" + column.getTypeName()));
			}
		}
		return keys.toArray(new ForeignKeyInfo[keys.size()]);
	}

	public IndexInfo[] listIndexes(String catalog, String schema, String table) throws Exception {
		List<IndexInfo> indexes = new ArrayList<IndexInfo>();
		Hashtable<String, String> inputs = new Hashtable<String, String>();
		if (table != null) {
			inputs.put("TableName", table);
		}
		for (RsbItem row : invoke("ListIndexes", inputs, null)) {
			indexes.add(new IndexInfo(catalogName(), schemaName(), table, value(row, "IndexName"), value(row, "ColumnName"),
					Strings.toBoolean(value(row, "IsUnique"), false), indexes.size() + 1));
		}
		return indexes.toArray(new IndexInfo[indexes.size()]);
	}

	public ForeignKeyInfo[] listExportedKeys(String catalog, String schema, String table) throws Exception {
		List<ForeignKeyInfo> keys = new ArrayList<ForeignKeyInfo>();
		for (ForeignKeyInfo key : listForeignKeys(catalog, schema, null)) {
			if (Strings.equalsIgnoreCase(key.primaryKey.table, table)) {
				keys.add(key);
			}
		}
		return keys.toArray(new ForeignKeyInfo[keys.size()]);
	}

	public IndexInfo[] listImportedKeys(String catalog, String schema, String table) throws Exception {
		List<IndexInfo> keys = new ArrayList<IndexInfo>();
		for (ForeignKeyInfo key : listForeignKeys(catalog, schema, table)) {
			keys.add(new IndexInfo(key.foreignCatalog, key.foreignSchema, key.foreignTable, key.foreignKeyName, key.foreignColumn, false, keys.size() + 1));
		}
		return keys.toArray(new IndexInfo[keys.size()]);
	}

	public Statement2 prepareStatement(RequestInfo request) throws Exception {
		checkOpen();
		Statement2 statement = new CacheAware(this, request);
		statements.add(statement);
		return statement;
	}

	public ExecutionResult executeStatement(Statement2 statement) throws Exception {
		SelectQuery query = queryOf(statement);
		String operation = dataOperation(query);
		if (operation == null) {
			throw ErrorFactory3.dataSourceException("The statement [{0}] is not supported.", query.getText());
		}
		Hashtable<String, String> inputs = new Hashtable<String, String>();
		if (query.getTableName() != null) {
			inputs.put("TableName", query.getTableName());
		}
		AbstractSourceObject source = query.getSource();
		Expression where = source == null ? null : source.getWhereClause();
		if ((query.getType() == QueryType.UPDATE || query.getType() == QueryType.DELETE) && where != null
				&& ConfigParser.extractValue((AbstractElement) where, "Id") == null) {
			SelectQuery matching = SelectQuery.parse("SELECT Id FROM " + query.getTableName() + " WHERE " + where);
			matching.getSource().setWhereClause(where);
			Result ids = executeQuery(prepareStatement(new RequestInfo(matching, 1)), new ElementList(), 0);
			int count = 0;
			try {
				while (ids.next()) {
					String id = String.valueOf(ids.getValue(0)).replace("'", "''");
					source.setWhereClause(SelectQuery.parse("SELECT Id FROM [" + query.getTableName() + "] WHERE Id = '" + id + "'").getWhere());
					count += affectedRows(invoke(operation, inputs, statement));
				}
			} finally {
				source.setWhereClause(where);
			}
			return new ExecutionResult(null, count);
		}
		List<RsbItem> done = invoke(operation, inputs, statement);
		AbstractLoadStatement from = ConfigParser.toLoadStatement(source);
		if (from != null && Strings.endsWith(from.getTableName(), "#TEMP", true)) {
			((BindOptions) connection).getTempTable().dropTable(from.getTableName());
		}
		for (RsbItem row : done) {
			if ((query.getType() == QueryType.INSERT || Strings.toBoolean(value(row, "created"), false)) && value(row, "Id") != null) {
				((ConnectionContext) connection).setOption(ScopeIdentityQuery.SCOPE_IDENTITY, value(row, "Id"));
			}
		}
		return new ExecutionResult(null, affectedRows(done));
	}

	private List<RsbItem> filter(List<RsbItem> rows, String[] names, ColumnDef[] columns, Expression where, AbstractSourceObject source) throws Exception {
		Result kept = new ResultSetBuilder((ConnectionContext) connection, toResult(rows, new String[][] { names, names }, columns, 0, false))
				.applyFilter(new QueryFilter(where), source, false).getResultSet();
		List<RsbItem> filtered = new ArrayList<RsbItem>();
		while (kept.next()) {
			RsbItem row = new RsbItem("row");
			for (int i = 0; i < names.length; i++) {
				if (kept.getValue(i) != null) {
					row.putValue(names[i], String.valueOf(kept.getValue(i)));
				}
			}
			filtered.add(row);
		}
		return filtered;
	}

	private static boolean hasAggregate(List<FieldExpression> items) {
		for (FieldExpression item : items) {
			if (item instanceof AggregateExpression && AggregateExpression.isAggregateFunction(((AggregateExpression) item).getName())) {
				return true;
			}
		}
		return false;
	}

	private static List<RsbItem> aggregate(List<RsbItem> rows, List<FieldExpression> items, List<AbstractElement> groups, QueryContext3 context) throws Exception {
		LinkedHashMap<List<String>, List<RsbItem>> buckets = new LinkedHashMap<List<String>, List<RsbItem>>();
		for (RsbItem row : rows) {
			List<String> key = new ArrayList<String>();
			for (AbstractElement group : groups) {
				key.add(group instanceof FieldRef ? value(row, ((FieldRef) group).getColumnName()) : group instanceof AggregateExpression ? evaluate((AggregateExpression) group, row, context) : null);
			}
			buckets.computeIfAbsent(key, k -> new ArrayList<RsbItem>()).add(row);
		}
		if (buckets.isEmpty() && groups.isEmpty()) {
			buckets.put(new ArrayList<String>(), new ArrayList<RsbItem>());
		}
		List<RsbItem> result = new ArrayList<RsbItem>();
		for (List<RsbItem> bucket : buckets.values()) {
			RsbItem out = new RsbItem("row");
			for (FieldExpression item : items) {
				String name = item.hasAlias() ? item.getAlias() : item.getName();
				String computed;
				if (item instanceof AggregateExpression && AggregateExpression.isAggregateFunction(((AggregateExpression) item).getName())) {
					AggregateExpression function = (AggregateExpression) item;
					List<String> values = new ArrayList<String>();
					for (RsbItem row : bucket) {
						String value = IdentifierResolver.isCountStar(function) ? "*" : value(row, ((FieldRef) function.getArguments().get(0)).getColumnName());
						if (value != null && !(function.getName().equalsIgnoreCase("COUNT_DISTINCT") && values.contains(value))) {
							values.add(value);
						}
					}
					computed = aggregateOf(function.getName().toUpperCase(), values);
				} else if (item instanceof AggregateExpression) {
					computed = bucket.isEmpty() ? null : evaluate((AggregateExpression) item, bucket.get(0), context);
				} else {
					computed = bucket.isEmpty() || item.getColumnName() == null ? null : value(bucket.get(0), item.getColumnName());
				}
				if (computed != null) {
					out.putValue(name, computed);
				}
			}
			result.add(out);
		}
		return result;
	}

	private static String evaluate(AggregateExpression function, RsbItem row, QueryContext3 context) throws Exception {
		Object[] arguments = new Object[function.getArguments().size()];
		for (int i = 0; i < arguments.length; i++) {
			AbstractElement argument = function.getArguments().get(i);
			arguments[i] = argument instanceof FieldRef ? value(row, ((FieldRef) argument).getColumnName())
					: argument.getNode() == null ? null : argument.getNode().getText();
		}
		Object result = new FunctionCatalog().findFunction(function.getName(), arguments.length, null).evaluate(context, arguments);
		return result == null ? null : result.toString();
	}

	private static String aggregateOf(String function, List<String> values) {
		if (function.startsWith("COUNT")) {
			return String.valueOf(values.size());
		}
		if (values.isEmpty()) {
			return null;
		}
		if (function.equals("SUM") || function.equals("AVG")) {
			java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
			for (String value : values) {
				sum = sum.add(new java.math.BigDecimal(value));
			}
			return function.equals("SUM") ? sum.toPlainString() : sum.divide(java.math.BigDecimal.valueOf(values.size()), 10, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		}
		String best = values.get(0);
		for (String value : values) {
			int order = value.matches("-?\\d+(\\.\\d+)?") && best.matches("-?\\d+(\\.\\d+)?") ? new java.math.BigDecimal(value).compareTo(new java.math.BigDecimal(best)) : value.compareToIgnoreCase(best);
			if (function.equals("MIN") ? order < 0 : order > 0) {
				best = value;
			}
		}
		return best;
	}

	private static void localColumns(AbstractElement element, List<FieldRef> columns, boolean inFunction) throws Exception {
		if (element instanceof AggregateExpression) {
			AggregateExpression function = (AggregateExpression) element;
			boolean local = !IdentifierResolver.isSupportedFunction(function) && new FunctionCatalog().findFunction(function.getName(), function.getArguments().size(), null) != null;
			for (AbstractElement argument : function.getArguments()) {
				localColumns(argument, columns, inFunction || local);
			}
		} else if (element instanceof FieldRef) {
			if (inFunction) {
				columns.add((FieldRef) element);
			}
		} else if (element instanceof CompoundCriterion) {
			localColumns(((CompoundCriterion) element).getLeft(), columns, inFunction);
			localColumns(((CompoundCriterion) element).getRight(), columns, inFunction);
		} else if (element instanceof EqualityCondition) {
			localColumns(((EqualityCondition) element).getLeft(), columns, inFunction);
			localColumns(((EqualityCondition) element).getRight(), columns, inFunction);
		} else if (element instanceof ArithmeticExpression) {
			localColumns(((ArithmeticExpression) element).getLeft(), columns, inFunction);
			localColumns(((ArithmeticExpression) element).getRight(), columns, inFunction);
		} else if (element instanceof NotCriterion) {
			localColumns(((NotCriterion) element).getOperand(), columns, inFunction);
		} else if (element instanceof NestedCriterion) {
			localColumns(((NestedCriterion) element).getFirstOperand(), columns, inFunction);
		}
	}

	private boolean refused(Statement2 statement) throws Exception {
		if (!(connection instanceof ProviderApi) || Strings.toBoolean(((ProviderApi) connection).getProperty("QueryPassthrough"), false)) {
			return false;
		}
		java.util.Hashtable<ClauseType, List<Object>> clauses = ((ProviderApi) connection).getConnection().createBulkStatement(statement).getParamsByField();
		return clauses != null && clauses.containsKey(ClauseType.Where) && clauses.get(ClauseType.Where).get(0) != SqlCapabilityChecker.whereMarker;
	}

	private static List<AggregateExpression> localFunctions(CloneableList<FieldExpression> selected) throws Exception {
		List<AggregateExpression> local = new ArrayList<AggregateExpression>();
		for (int i = 0; selected != null && i < selected.size(); i++) {
			if (!(selected.get(i) instanceof AggregateExpression)) {
				continue;
			}
			AggregateExpression function = (AggregateExpression) selected.get(i);
			if (IdentifierResolver.isSupportedFunction(function) || new FunctionCatalog().findFunction(function.getName(), function.getArguments().size(), null) == null) {
				continue;
			}
			local.add(function);
			selected.remove(i--);
			for (AbstractElement argument : function.getArguments()) {
				if (argument instanceof FieldRef) {
					selected.add(new FieldRef(((FieldRef) argument).getTable(), ((FieldRef) argument).getColumnName()));
				}
			}
		}
		if (!local.isEmpty() && selected.isEmpty()) {
			selected.add(new FieldRef("Id"));
		}
		return local;
	}

	private static ColumnDef column(String name, int sqlType, int maxLength) {
		return new ColumnDef(-1, name, name, "", name, sqlType, 0, maxLength, 0, 0, true, false, false, true, true, true, true, null, null, new ArrayList<String>());
	}

	private static boolean filtersOnly(AbstractElement where, FieldMetadata[] columns) {
		if (where instanceof CompoundCriterion) {
			return filtersOnly(((CompoundCriterion) where).getLeft(), columns) && filtersOnly(((CompoundCriterion) where).getRight(), columns);
		}
		if (where instanceof EqualityCondition && ((EqualityCondition) where).getLeft() instanceof FieldExpression) {
			for (FieldMetadata column : columns) {
				if (column.getTypeName().equalsIgnoreCase(((FieldExpression) ((EqualityCondition) where).getLeft()).getColumnName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static Expression onColumns(Expression where, FieldMetadata[] columns) {
		if (where instanceof CompoundCriterion && ((CompoundCriterion) where).getLogicalOperator() == LogicalOp.And) {
			Expression left = onColumns((Expression) ((CompoundCriterion) where).getLeft(), columns), right = onColumns((Expression) ((CompoundCriterion) where).getRight(), columns);
			return left == null ? right : right == null ? left : new CompoundCriterion(left, LogicalOp.And, right);
		}
		return where != null && filtersOnly((AbstractElement) where, columns) ? where : null;
	}

	private static void putCriteria(Map<String, String> inputs, Expression where) {
		if (where instanceof CompoundCriterion && ((CompoundCriterion) where).getLogicalOperator() == LogicalOp.And) {
			putCriteria(inputs, (Expression) ((CompoundCriterion) where).getLeft());
			putCriteria(inputs, (Expression) ((CompoundCriterion) where).getRight());
		} else if (where instanceof EqualityCondition && ((EqualityCondition) where).getOperator() == FilterOperator.EQUAL
				&& ((EqualityCondition) where).getLeft() instanceof FieldExpression && ((EqualityCondition) where).getRight() != null
				&& ((EqualityCondition) where).getRight().getNode() != null) {
			inputs.put(((FieldExpression) ((EqualityCondition) where).getLeft()).getColumnName(), ((EqualityCondition) where).getRight().getNode().getText());
		}
	}

	private static boolean hasVisibleKey(RsbItem row) {
		for (Object key : row.listKeys(null, false)) {
			if (!((String) key).startsWith("_") && !((String) key).contains("@")) {
				return true;
			}
		}
		return false;
	}

	private static int affectedRows(List<RsbItem> rows) {
		int count = -1;
		for (RsbItem row : rows) {
			String affected = value(row, "@affectedrows");
			if (affected != null) {
				count = Math.max(count, 0) + Strings.toInt(affected, 0);
			}
		}
		return count < 0 ? rows.size() : count;
	}

	public Result executeQuery(Statement2 statement, ElementList elements, int maxRows) throws Exception {
		checkOpen();
		SelectQuery query = queryOf(statement);
		QueryType type = query.getType();
		List<RsbItem> rows;
		if (type == QueryType.EXEC || type == QueryType.CALL) {
			Hashtable<String, String> inputs = new Hashtable<String, String>();
			for (FieldExpression argument : query.getArguments().getArguments()) {
				Value value = argument.getValue();
				if (argument.getName() != null) {
					inputs.put(argument.getName(), value == null || value.isNull() ? "" : value.getText());
				}
			}
			putParameters(inputs, elements);
			String script = SalesforceSchemaCatalog.getDefault().getScript(query.getName() + ".RSB");
			TagElement info = script == null ? null : scriptInfo(query.getName() + ".RSB", script);
			List<String> outputs = new ArrayList<String>();
			List<String> sources = new ArrayList<String>();
			for (Object child : info == null ? new ArrayList<Object>() : info.getChildren()) {
				String input = ((TagElement) child).getTagName().equals("input") ? attribute((TagElement) child, "name") : null;
				if (((TagElement) child).getTagName().equals("output")) {
					outputs.add(attribute((TagElement) child, "name"));
					sources.add(attribute((TagElement) child, "other:internalname") != null ? attribute((TagElement) child, "other:internalname") : attribute((TagElement) child, "name"));
				}
				if (input != null && attribute((TagElement) child, "default") != null && !containsIgnoreCase(new ArrayList<String>(inputs.keySet()), input)) {
					inputs.put(input, attribute((TagElement) child, "default"));
				}
			}
			rows = runScript(query.getName() + ".RSB", inputs, statement);
			String[] names = outputs.isEmpty() || outputs.contains("*") ? null : outputs.toArray(new String[outputs.size()]);
			return toResult(rows, names == null ? null : new String[][] { names, sources.toArray(new String[names.length]) }, new ColumnDef[0], maxRows, false);
		}
		if (ScopeIdentityQuery.isScopeIdentity(query)) {
			BaseStatement select = new StatementBuilder().create((ConnectionContext) connection, 1, query.getText());
			select.execute();
			return select.fetchResult();
		}
		if (type != QueryType.SELECT) {
			throw ErrorFactory3.dataSourceException("The statement [{0}] does not return rows.", query.getText());
		}
		String table = query.getTableName();
		SalesforceSchemaCatalog scripts = SalesforceSchemaCatalog.getDefault();
		if (table != null && scripts.hasScript(table + ".RSD")) {
			Hashtable<String, String> inputs = new Hashtable<String, String>();
			putParameters(inputs, elements);
			Expression where = query.getSource() == null ? null : query.getSource().getWhereClause();
			putCriteria(inputs, where);
			java.util.regex.Matcher push = java.util.regex.Pattern.compile("attr=\"PushTableNameAs\" value=\"(\\w+)\"").matcher(scripts.getScript(table + ".RSD"));
			if (push.find() && inputs.containsKey("TableName")) {
				inputs.put(push.group(1), inputs.get("TableName"));
			}
			rows = runScript(table + ".RSD", inputs, statement);
			for (RsbItem row : rows) {
				for (String name : new String[] { "CatalogName", "SchemaName" }) {
					if (value(row, name) == null && value(row, "Base" + name) != null) {
						row.putValue(name, value(row, "Base" + name));
					}
				}
			}
			ColumnDef[] columns = listColumns(null, null, table, null);
			String[] names = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				names[i] = columns[i].getTypeName();
			}
			Expression own = onColumns(where, columns);
			if (own != null) {
				rows = filter(rows, names, columns, own, query.getSource());
			}
			return toResult(rows, columnsOf(query, table, columns), columns, maxRows, distinct(query));
		} else {
			CloneableList<FieldExpression> selected = query.getColumns();
			List<FieldExpression> written = selected == null ? null : new ArrayList<FieldExpression>(selected);
			Expression where = query.getSource() == null ? null : query.getSource().getWhereClause();
			List<FieldRef> filtered = new ArrayList<FieldRef>();
			localColumns((AbstractElement) where, filtered, where != null && refused(statement));
			CloneableList<AbstractElement> groupBy = query.getSource() instanceof SelectStatement ? ((SelectStatement) query.getSource()).getGroupBy() : null;
			List<AbstractElement> groups = groupBy == null ? new ArrayList<AbstractElement>() : new ArrayList<AbstractElement>(groupBy);
			List<FieldRef> grouped = new ArrayList<FieldRef>();
			for (AbstractElement group : groups) {
				localColumns(group, grouped, false);
			}
			boolean aggregateLocally = (!filtered.isEmpty() || !grouped.isEmpty()) && (!groups.isEmpty() || hasAggregate(written));
			List<AggregateExpression> local = aggregateLocally ? new ArrayList<AggregateExpression>() : localFunctions(selected);
			if (aggregateLocally) {
				selected.clear();
				for (AbstractElement group : groups) {
					if (group instanceof FieldRef) {
						selected.add(new FieldRef(((FieldRef) group).getTable(), ((FieldRef) group).getColumnName()));
					}
				}
				for (FieldExpression item : written) {
					if (item instanceof AggregateExpression && !IdentifierResolver.isCountStar((AggregateExpression) item)
							&& ((AggregateExpression) item).getArguments().get(0) instanceof FieldRef) {
						FieldRef argument = (FieldRef) ((AggregateExpression) item).getArguments().get(0);
						selected.add(new FieldRef(argument.getTable(), argument.getColumnName()));
					}
				}
				if (groupBy != null) {
					groupBy.clear();
				}
				selected.addAll(grouped);
			}
			for (FieldRef column : filtered) {
				selected.add(new FieldRef(column.getTable(), column.getColumnName()));
			}
			try {
			if (connection instanceof ProviderApi && !Strings.toBoolean(((ProviderApi) connection).getProperty("QueryPassthrough"), false)) {
				((ProviderApi) connection).getConnection().createBulkStatement(statement);
			}
			Hashtable<String, String> inputs = new Hashtable<String, String>();
			putParameters(inputs, elements);
			if (table != null) {
				inputs.put("TableName", table);
			}
			if (maxRows > 0) {
				inputs.put("maxrows", String.valueOf(maxRows));
			}
			String pageSize = ((CacheAware) statement).getProperty("pagesize");
			if (pageSize != null) {
				inputs.put("pagesize", pageSize);
			}
			Pages pages = new Pages();
			rows = invoke("Select", inputs, statement, pages, elements);
			boolean autoFetch = Strings.toBoolean(((CacheAware) statement).getProperty("autofetch"), true);
			String locator = pages.next(rows);
			while (autoFetch && !Strings.isNullOrEmpty(locator) && (maxRows <= 0 || rows.size() < maxRows)) {
				inputs.put("rows@next", locator);
				List<RsbItem> page = invoke("Select", inputs, statement, pages, elements);
				String nextLocator = pages.next(page);
				rows.addAll(page);
				locator = locator.equals(nextLocator) ? null : nextLocator;
			}
			} finally {
				if (!local.isEmpty() || !filtered.isEmpty() || aggregateLocally) {
					selected.clear();
					selected.addAll(written);
				}
				if (aggregateLocally && groupBy != null) {
					groupBy.addAll(groups);
				}
			}
			if (!filtered.isEmpty()) {
				Set<String> keys = new LinkedHashSet<String>();
				for (RsbItem row : rows) {
					for (Object key : row.listKeys(null, false)) {
						keys.add((String) key);
					}
				}
				String[] names = keys.toArray(new String[keys.size()]);
				ColumnDef[] columns = new ColumnDef[names.length];
				for (int i = 0; i < names.length; i++) {
					columns[i] = column(names[i], java.sql.Types.VARCHAR, 2000);
				}
				rows = filter(rows, names, columns, where, query.getSource());
			}
			if (aggregateLocally) {
				rows = aggregate(rows, written, groups, new RowQueryContext(connection));
			}
			for (RsbItem row : rows) {
				for (AggregateExpression function : local) {
					row.putValue(function.hasAlias() ? function.getAlias() : function.getName(), evaluate(function, row, new RowQueryContext(connection)));
				}
			}
		}
		ColumnDef[] known = table == null ? new ColumnDef[0] : listColumns(null, null, table, null);
		List<String> schema = new ArrayList<String>();
		for (RsbItem row : rows) {
			if (Strings.toBoolean(value(row, "@isschema"), false)) {
				schema.add(value(row, "ColumnName"));
			}
		}
		String[] names = schema.toArray(new String[schema.size()]);
		return toResult(rows, schema.isEmpty() ? columnsOf(query, table, known) : new String[][] { names, names }, known, maxRows, distinct(query));
	}

	public void closeConnection() throws Exception {
		for (Statement2 statement : new ArrayList<Statement2>(statements)) {
			closeStatement(statement);
		}
		open = false;
	}

	public void commit() throws Exception {
		checkOpen();
	}

	public void rollback() throws Exception {
		throw ErrorFactory3.dataSourceException("Transactions are not supported: every change is saved to Salesforce as it runs.");
	}

	public void beginTransaction() throws Exception {
		throw ErrorFactory3.dataSourceException("Transactions are not supported: every change is saved to Salesforce as it runs.");
	}

	public void setAutoCommit(boolean autoCommit) throws Exception {
		if (!autoCommit) {
			throw ErrorFactory3.dataSourceException("Transactions are not supported: every change is saved to Salesforce as it runs.");
		}
	}

	public void clearWarnings() throws Exception {
		checkOpen();
	}

	public void reset() throws Exception {
		for (Statement2 statement : new ArrayList<Statement2>(statements)) {
			closeStatement(statement);
		}
		timeout = 0;
	}

	public void ping() throws Exception {
		checkOpen();
		invoke("TestConnection", null, null);
	}

	public void setQueryTimeout(int timeout) throws Exception {
		this.timeout = timeout;
	}

	public void closeStatement(Statement2 statement) throws Exception {
		statements.remove(statement);
		if (statement instanceof CacheAware) {
			((CacheAware) statement).close();
		}
	}

	List<RsbItem> invoke(String operation, Map<String, String> inputs, Statement2 statement) throws Exception {
		return invoke(operation, inputs, statement, new Pages(), new ParameterList());
	}

	private List<RsbItem> invoke(String operation, Map<String, String> inputs, Statement2 statement, Pages pages, ElementList parameters) throws Exception {
		checkOpen();
		RowCollector rows = new RowCollector();
		ExecutionContext context = newContext(inputs, statement, rows);
		context.variables.put("pageprovider", pages);
		ParameterList bound = new ParameterList();
		bound.addAll(parameters);
		context.variables.put("parameters", bound);
		context.invoke(OPERATION_PREFIX + operation, null, null, null, null);
		return rows.rows;
	}

	List<RsbItem> runScript(String name, Map<String, String> inputs, Statement2 statement) throws Exception {
		checkOpen();
		String text = SalesforceSchemaCatalog.getDefault().getScript(name);
		if (text == null) {
			throw ErrorFactory3.dataSourceException("The script [{0}] does not exist.", name);
		}
		FileLoader loader = new FileLoader(null);
		loader.initialize(null, name, text, null, null);
		RowCollector rows = new RowCollector();
		loader.run(newContext(inputs, statement, rows));
		return rows.rows;
	}

	private ExecutionContext newContext(Map<String, String> inputs, Statement2 statement, RowCollector rows) throws Exception {
		RsbItem input = new RsbItem("_input", true, true);
		if (inputs != null) {
			for (Map.Entry<String, String> entry : inputs.entrySet()) {
				input.putValue(entry.getKey(), entry.getValue());
			}
		}
		ExecutionContext context = new ExecutionContext(new ClassRegistry(operations), input, null);
		context.variables.put("connection", connection);
		if (connection instanceof BindOptions) {
			context.variables.put("statestore", ((BindOptions) connection).getSessionStore());
		}
		if (statement != null) {
			context.variables.put("statement", statement);
			context.variables.put("query", queryOf(statement));
		}
		if (timeout > 0) {
			context.variables.put("timeout", String.valueOf(timeout));
		}
		context.pushVisitor(rows);
		return context;
	}

	private Result toResult(List<RsbItem> rows, String[][] selected, ColumnDef[] known, int maxRows, boolean distinct) throws Exception {
		rows = new ArrayList<RsbItem>(rows);
		rows.removeIf(row -> Strings.toBoolean(value(row, "@isschema"), false) || !hasVisibleKey(row));
		String[] names = selected == null ? null : selected[0];
		String[] sources = selected == null ? null : selected[1];
		if (names == null) {
			List<String> keys = new ArrayList<String>();
			for (RsbItem row : rows) {
				for (Object key : row.listKeys(null, false)) {
					if (!containsIgnoreCase(keys, (String) key) && !((String) key).contains("@")) {
						keys.add((String) key);
					}
				}
			}
			names = keys.toArray(new String[keys.size()]);
			sources = names;
		}
		ColumnDef[] columns = new ColumnDef[names.length];
		for (int i = 0; i < names.length; i++) {
			columns[i] = column(names[i], java.sql.Types.VARCHAR, 2000);
			for (ColumnDef column : known) {
				if (column.getTypeName().equalsIgnoreCase(sources[i])) {
					columns[i] = column(names[i], column.getLength() == SoapTypes.UNKNOWN ? java.sql.Types.VARCHAR : column.getLength(), column.getMaxLength());
				}
			}
		}
		Rows result = new Rows(columns, connection instanceof BindOptions ? ((BindOptions) connection).getConverter() : null);
		int count = 0;
		Set<List<Object>> seen = new java.util.HashSet<List<Object>>();
		for (RsbItem row : rows) {
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				values[i] = value(row, names[i]) != null ? value(row, names[i]) : value(row, sources[i]);
			}
			if (distinct && !seen.add(java.util.Arrays.asList(values))) {
				continue;
			}
			if (maxRows > 0 && count++ >= maxRows) {
				break;
			}
			result.addRow(values);
		}
		return result;
	}

	private boolean distinct(SelectQuery query) {
		return query.getSource() instanceof AbstractLoadStatement && ((AbstractLoadStatement) query.getSource()).isDistinct() && !((ConnectionContext) connection).supports("distinct");
	}

	private String[][] columnsOf(SelectQuery query, String table, ColumnDef[] known) throws Exception {
		List<String> names = new ArrayList<String>();
		List<String> sources = new ArrayList<String>();
		CloneableList<FieldExpression> fields = query.getColumns();
		if (fields == null) {
			return null;
		}
		for (FieldExpression field : fields) {
			String name = field.getName();
			if (name == null || name.equals("*") || name.endsWith(".*")) {
				if (table == null) {
					return null;
				}
				for (ColumnDef column : known) {
					names.add(column.getTypeName());
					sources.add(column.getTypeName());
				}
			} else {
				names.add(field.hasAlias() ? field.getAlias() : name);
				String qualifier = field.getTable() == null ? null : Strings.coalesce(field.getTable().getSchema(), field.getTable().getValue());
				sources.add(Strings.isNullOrEmpty(qualifier) ? name : qualifier + "." + name);
			}
		}
		return new String[][] { names.toArray(new String[names.size()]), sources.toArray(new String[sources.size()]) };
	}

	private static void putParameters(Map<String, String> inputs, ElementList elements) {
		if (elements == null) {
			return;
		}
		for (Parameter parameter : elements) {
			if (parameter != null && parameter.getText() != null) {
				inputs.put(parameter.getText(), parameter.getObject() == null ? "" : parameter.getObject().toString());
			}
		}
	}

	private static String dataOperation(SelectQuery query) {
		QueryType type = query.getType();
		String keyword = query.getText() == null ? "" : query.getText().trim().split("\\s+")[0].toUpperCase();
		if (type == QueryType.CREATE && query.getSource() == null) {
			return "CreateTable";
		}
		if (keyword.equals("ALTER") || keyword.equals("DROP")) {
			return keyword.equals("ALTER") ? "AlterTable" : "DropTable";
		}
		if (type == QueryType.INSERT || type == QueryType.UPSERT) {
			return "Add";
		}
		if (type == QueryType.UPDATE) {
			return "Update";
		}
		if (type == QueryType.DELETE) {
			return "Delete";
		}
		if (type == QueryType.GETDELETED) {
			return "GetDeleted";
		}
		return null;
	}

	private static SelectQuery queryOf(Statement2 statement) throws Exception {
		SelectQuery query = statement instanceof CacheAware ? ((CacheAware) statement).getRequestInfo().getHandler() : null;
		if (query == null) {
			throw ErrorFactory3.dataSourceException("The statement has no parsed query.");
		}
		return query;
	}

	private static TagElement scriptInfo(String name, String text) throws Exception {
		int start = text.indexOf("<rsb:info");
		int end = text.indexOf("</rsb:info>");
		if (start < 0 || end < start) {
			return null;
		}
		FileLoader loader = new FileLoader(null);
		loader.initialize(null, name, text.substring(start, end + "</rsb:info>".length()), null, null);
		return (TagElement) loader.context.getChildren().get(0);
	}

	private static String attribute(TagElement tag, String name) {
		for (Object attr : tag.attributes) {
			if (((TagAttribute) attr).getName().equalsIgnoreCase(name)) {
				return ((TagAttribute) attr).getValue();
			}
		}
		return null;
	}

	static String value(RsbItem row, String name) {
		String value = row.tryGetValue(name, false);
		if (value != null) {
			return value;
		}
		for (Object key : row.listKeys(null, false)) {
			if (((String) key).equalsIgnoreCase(name)) {
				return row.tryGetValue((String) key, false);
			}
		}
		return null;
	}

	private static List<String> attributes(RsbItem row) {
		List<String> attributes = new ArrayList<String>();
		for (Object key : row.listKeys(null, false)) {
			if (row.tryGetValue((String) key, false) != null) {
				attributes.add((String) key);
				attributes.add(row.tryGetValue((String) key, false));
			}
		}
		return attributes;
	}

	private static boolean containsIgnoreCase(List<String> names, String name) {
		for (String existing : names) {
			if (existing.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isPattern(String name) {
		return name.indexOf('%') >= 0 || name.indexOf('_') >= 0;
	}

	private static boolean matches(String wanted, String name) {
		if (wanted == null || wanted.equalsIgnoreCase(name)) {
			return true;
		}
		if (name == null || !isPattern(wanted)) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : wanted.toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(name).matches();
	}

	private static boolean hasType(String[] types, String type) {
		if (types == null) {
			return true;
		}
		for (String wanted : types) {
			if (wanted != null && wanted.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	private String catalogName() {
		return connection instanceof BindOptions ? ((BindOptions) connection).getCatalogName() : connection.getProperty("Catalog");
	}

	private String schemaName() {
		return connection instanceof BindOptions ? ((BindOptions) connection).getSchemaName() : connection.getProperty("Schema");
	}

	private void checkOpen() throws Exception {
		if (!open) {
			throw ErrorFactory3.dataSourceException("The connection is closed.");
		}
	}

	private static final class Rows extends ListResultSet implements QueryResult {
		private final ColumnDef[] columns;

		Rows(ColumnDef[] columns, ValueConverter converter) {
			super(columns, converter);
			this.columns = columns;
		}

		@Override
		public ColumnDef[] getColumns() {
			return columns;
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}
	}

	private static final class Pages implements PageProvider {
		private String requested;

		public void fetchPage(String locator) {
			requested = locator;
		}

		String next(List<RsbItem> rows) {
			String locator = requested != null ? requested : rows.isEmpty() ? null : value(rows.get(rows.size() - 1), "rows@next");
			requested = null;
			return locator;
		}
	}

	private static final class RowCollector implements NodeVisitor2 {
		final List<RsbItem> rows = new ArrayList<RsbItem>();

		public void visit(ExecutionContext context, RsbItem item) throws ParseException {
			try {
				rows.add(RsbItem.deepCopy(item, false));
			} catch (ApiException3 e) {
				throw new ParseException("rsb:push", e.getMessage(), e);
			}
		}
	}
}
