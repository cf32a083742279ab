package ZenriRel;

// Resolves the Salesforce objects a statement names and tells those whose queries Salesforce restricts.
public final class IdentifierResolver {
	private static final String[] SPECIAL_OBJECTS = { "CompactLayoutInfo", "CompactLayoutItemInfo", "DataType", "EntityDefinition", "EntityLimit", "EntityParticle", "FieldDefinition", "Publisher", "RelationshipDomain", "RelationshipInfo", "SearchLayout", "ServiceFieldDataType", "StandardAction", "TimeSheetTemplate", "UserEntityAccess", "UserFieldAccess" };

	private static final String[] LOCAL_AGGREGATES = { "MINDATE", "DISTINCT" };

	private IdentifierResolver() {
	}

	public static boolean isSpecialObjectName(String name) {
		return name != null && StringUtils.containsName(SPECIAL_OBJECTS, name, true);
	}

	public static boolean isSpecialEntity(BindOptions connection, String tableName, boolean resolveNames) throws ApiException3 {
		return isSpecialObjectName(SalesforceQueryBase.getObjectInternalName(resolveNames, connection, tableName));
	}

	public static boolean isCountAll(BindOptions connection, SqlIdentifier table, FieldExpression column) throws ApiException3 {
		return column instanceof AggregateExpression && table != null && SoqlUtils.isCountAll((ConnectionContext) connection, table.getValue(), (AggregateExpression) column);
	}

	public static SqlIdentifier resolveEntity(FieldExpression column, SqlIdentifier table) {
		SqlIdentifier qualifier = column.getTable();
		if (qualifier == null || table == null || StringUtils.equalsIgnoreCase(qualifier.getValue(), table.getValue()) || StringUtils.equalsIgnoreCase(qualifier.getValue(), table.getSchema()))
			return table;
		return qualifier;
	}

	public static boolean isCountStar(AggregateExpression function) {
		if (function == null || !StringUtils.equalsIgnoreCase(function.getName(), "COUNT"))
			return false;
		CloneableList<AbstractElement> arguments = function.getArguments();
		return arguments.size() == 0 || arguments.size() == 1 && arguments.get(0) instanceof FieldExpression2 && "*".equals(((FieldExpression2) arguments.get(0)).getName());
	}

	public static boolean isSupportedFunction(AggregateExpression function) {
		return function != null && (AggregateExpression.isAggregateFunction(function.getName()) || FunctionRegistry.isSpecialName(function.getName())
				|| StringUtils.containsName(LOCAL_AGGREGATES, function.getName(), true));
	}

	public static boolean rhsMatches(JoinRelation join, RelationInfo relation) {
		return join.rightRelation != null && join.rightRelation.matches(relation);
	}

	public static boolean lhsMatches(JoinRelation join, RelationInfo relation) {
		return join.leftRelation != null && join.leftRelation.matches(relation);
	}

	public static String getFirstEntityName(AbstractLoadStatement statement) {
		if (statement == null || statement.getTable() == null)
			return null;
		SqlIdentifier root = statement.getTable().getRoot();
		return root == null ? null : root.getValue();
	}

	public static java.util.List<SqlIdentifier> collectSelectEntities(AbstractSourceObject statement) {
		java.util.List<SqlIdentifier> tables = new java.util.ArrayList<SqlIdentifier>();
		if (statement instanceof SelectStatement && ((SelectStatement) statement).getTables() != null)
			tables.addAll(((SelectStatement) statement).getTables());
		else if (statement != null && statement.getTable() != null)
			tables.add(statement.getTable());
		return tables;
	}

	public static ExpressionBuilder findTable(FieldExpression column, java.util.List<SqlIdentifier> tables) {
		return SoqlUtils.resolveQualifier(column, tables);
	}

	public static boolean isBigObject(ConnectionContext connection, String tableName, boolean resolveNames) throws ApiException3 {
		String objectName = tableName;
		if (resolveNames && tableName != null) {
			for (TableInfo table : connection.listTables(connection.getCatalog(), connection.getSchemaName(), tableName, false).getTables()) {
				if (tableName.equalsIgnoreCase(table.getName()) && !StringUtils.isNullOrEmpty(table.getProperty("internal")))
					objectName = table.getProperty("internal");
			}
		}
		return objectName != null && objectName.toLowerCase().endsWith("__b");
	}
}
