package ZenriRel;

/**
 * This returns the Where clause of the Select statement.
 */
public class WhereClauseBuilder extends ClauseBuilder
{
  /**
   * Stays null until an equality FilterScope condition is built, and is then read through
   * getFilterScopeValue.
   */
  private String filterScopeValue = null;

  private RowCache rowCache;
  private final FunctionSqlBuilder tableInfo;
  private final ProjectionBuilder2 criteriaFactory;
  private final QueryContext context;
  private final ProjectionBuilder options;
  private final SoqlValueFormatter sqlBuilder;
  private final OperatorMeta operatorMeta;

  public WhereClauseBuilder(QueryContext context, ProjectionBuilder2 criteriaFactory, FunctionSqlBuilder tableInfo, ProjectionBuilder options)
  {
    super();
    this.options = options;
    this.context = context;
    this.tableInfo = tableInfo;
    this.criteriaFactory = criteriaFactory;
    this.sqlBuilder = new SoqlValueFormatter(context.getContext());
    this.operatorMeta = context.getContext().getOperatorMeta(context.getRowSet());
    // Registers this builder on the context during construction, before any clause is built.
    context.setWhereBuilder(this);
  }

  public String buildWhereClause() throws ApiException3
  {
    // When paging has child relations, the criteria resolver processes the where before it is
    // rendered. With no where at all, the result is an empty string.
    RelationshipResolver relations = context.getPaging();
    Expression where = context.getRowSet().getWhere();
    
    // A nested IN is only recorded as partial; rendering still goes ahead.
    if (where instanceof CriteriaNode && ((CriteriaNode) where).getWrapped().getTable().hasNested())
      context.getOptions().recordPartial(where, ClauseType.Where, "The where clause cannot support the 'IN' which has the NestedQuery");

    String extraction = null;

    SqlClauseBuilder sql = new SqlClauseBuilder();
    if (where != null) {

      FilterAnalysis analysis = new FilterAnalysis(context, where);
      if (relations != null && relations.getChildCount() > 0)
      {
        CriteriaResolver criteriaResolver = new CriteriaResolver(context, analysis, this.options);
        criteriaResolver.process(where);
      }

      extraction = buildNode(new EvalContext(analysis, where, false));
      sql.append(extraction);
    }
    return sql.toString();
  }

  
  public String buildClause(EvalContext node) throws ApiException3
  {
    if (node.getNode() == null)
      return "";

    return buildNode(node);
  }

  @Override
  protected String buildCompound(EvalContext node) throws ApiException3
  {
    CompoundCriterion cc = (CompoundCriterion) node.getNode();
    LogicalOp op = SqlClauseBuilder.operator(cc.getOperator(), node.getFlag());

    // Views accept only AND. An OR there records both sides as partial and drops the whole
    // compound.
    if (op == LogicalOp.Or && IdentifierResolver.isSpecialObjectName(context.getEffectiveRow().getName()))
    {
      context.getOptions().recordPartial(cc.getLeft(), ClauseType.Where, "Only AND logic operator is supported in views");
      context.getOptions().recordPartial(cc.getRight(), ClauseType.Where, "Only AND logic operator is supported in views");
      return "";
    }
    
    EvalContext lContext = node.derive((Expression) cc.getLeft(), node.getFlag());
    EvalContext rContext = node.derive((Expression) cc.getRight(), node.getFlag());

    String lleaf = buildNode(lContext);
    String rleaf = buildNode(rContext);

    // In Case OR operation encounters with non-queryable expression
    // we should skip the operations entirely.
    if (Strings.isEmpty(lleaf) || Strings.isEmpty(rleaf))
    {
      // An empty side was not pushed down. For AND, keeping the other side still returns a
      // superset of rows. For OR, dropping one side would lose rows, so the whole OR is dropped.
      if (op != LogicalOp.Or)
      {
        if (!Strings.isEmpty(lleaf))
          return lleaf;
        if (!Strings.isEmpty(rleaf))
          return rleaf;
      }
      return "";
    }
    
    return SqlClauseBuilder.combine(lleaf, op, rleaf, node.getOptions().isOrPresent());
  }

  @Override
  protected String buildLeaf(EvalContext node) throws ApiException3
  {
    EqualityCondition item = (EqualityCondition) node.getNode();

    String error = node.getValidator().checkCriteriaNode(item, node);
    // With a limit set, conditions on the paging main relation are left out of the clause.
    if (context.hasLimitSet() && item.getLeft() instanceof Expression2)
    {
      RelationInfo relation = context.getRowSpec().resolve((Expression2) item.getLeft());
      if (context.getPaging().getMainRelationByTable(relation) != null)
        return "";
    }
    if (Strings.isEmpty(error))
    {
      if (item instanceof CriteriaNode)
        return Strings.orDefault(buildNestedClause(node), "");
      return buildComplexClause(node);
    }
    context.getOptions().recordPartial(item, ClauseType.Where, error);
    return "";
  }

  @Override
  protected String buildUnsupported(EvalContext node) throws ApiException3
  {
    context.getOptions().recordPartial(node.getNode(), ClauseType.Where, "Unsupported condition type.");
    return "";
  }

  private String buildNestedClause(EvalContext node) throws ApiException3
  {
    CriteriaNode item = (CriteriaNode) node.getNode();
    if (item.getRight() instanceof SubqueryExpr)
    {
      if (item.getWrapped() != null)
      {
        // Subqueries on #TEMP tables are read from the temp table. Other subqueries are pushed
        // down as-is when valid; otherwise they are executed and their values inlined.
        boolean temp = Strings.endsWith(item.getWrapped().getTableName(), "#TEMP", true);
        String error = temp ? "" : node.getValidator().checkSubqueryCriteria(item, context.getEffectiveRow(), node);
        if (!temp && Strings.isEmpty(error))
          return buildComplexClause(node);
        
        AbstractElement[] values = subqueryValues(item.getWrapped(), temp);
        if (values.length == 0)
          return (item.getOperator() == FilterOperator.IN) != node.getFlag() ? "Id = null" : "";
        return buildComplexClause(node.derive(new EqualityCondition(item.getLeft(), item.getOperator(), new ValueListExpression(values)), node.getFlag()));
      }
      // Null means no nested clause was built; buildLeaf turns it into an empty string.
      return null;
    }
    return null;
  }

  private AbstractElement[] subqueryValues(AbstractLoadStatement subquery, boolean temp) throws ApiException3
  {
    // The linked set drops duplicates but keeps first-seen order. Nulls and empty strings are
    // skipped, and every value becomes a string literal.
    java.util.Set<Object> found = new java.util.LinkedHashSet<Object>();
    try
    {
      if (temp)
        for (RowCursor rows = context.getContext().getTempTable().openCursor(subquery); rows.next(); )
          found.add(rows.getString(1));
      else
        for (Result rows = context.getContext().getMetadataConnection(false).executeQuery(new CacheAware(context.getContext(), new RequestInfo(new SelectQuery(subquery), 1)), new ElementList(), 0); rows.next(); )
          found.add(rows.getValue(0));
    }
    catch (Exception ex)
    {
      // Any other failure is wrapped so callers only see ApiException3.
      throw ex instanceof ApiException3 ? (ApiException3) ex : RteExceptions.wrap(ex);
    }
    java.util.List<AbstractElement> values = new java.util.ArrayList<AbstractElement>();
    for (Object value : found)
      if (value != null && !value.toString().isEmpty())
        values.add(new LiteralExpression(new Value(ValueType.STRING, value.toString())));
    return values.toArray(new AbstractElement[0]);
  }

  private String buildComplexClause(EvalContext node) throws ApiException3
  {
    EqualityCondition equalityCondition = (EqualityCondition) node.getNode();
    if (equalityCondition == null)
      return "";

    Expression expr = equalityCondition.getLeft();
    // An aggregate on the left becomes a function comparison and a plain field becomes a filter.
    // Anything else is recorded as partial.
    if (expr instanceof AggregateExpression)
    {
      return buildComparison(node, true);
    }
    else if (expr instanceof FieldExpression2) {
      return buildFilterCondition(node);
    } else
      context.getOptions().recordPartial(equalityCondition, ClauseType.Where, "Complex criteria");

    return "";
  }

  public String buildComparison(EvalContext node, boolean allowMultiple) throws ApiException3
  {
    EqualityCondition item = (EqualityCondition) node.getNode();

    String error = node.getValidator().checkCriteriaSupported(item);
    if (!Strings.isEmpty(error))
    {
      context.getOptions().recordPartial(item, ClauseType.Where, error);
      return "";
    }

    AggregateExpression fn = (AggregateExpression)item.getLeft();

    int type = resolveOperatorId(fn);
    String columnName = this.tableInfo.toSoql(fn, ClauseType.Where);

    String val = sqlBuilder.formatValue(new ColumnDef(columnName, type, SoapTypes.typeNameOf(type)), item.getOperator(), item.getValue());
    return SqlClauseBuilder.formatComparison(columnName, SqlClauseBuilder.operatorSymbol(item.getOperator()), val, allowMultiple, node.getFlag());
  }

  private int resolveOperatorId(AggregateExpression fn) {
    try
    {
      // The row cache is built once, on first use, and reused for later comparisons.
      if (rowCache == null)
        rowCache = new RowCache(context.getContext(), context.getRowSet(), context.getContext().describeEntity(context.getRowSet()), false);
      return SoqlUtils.resolveFieldType(rowCache, operatorMeta, context.getRowSet(), fn, context.getOptions().isStrictMode());
    }
    catch(Exception e)
    {
      // Any failure to resolve the type yields -99, which is still passed on as the column type.
      return -99;
    }
  }

  /**
   * This builds up filter criteria (includes single criteria and complex sub queries)
   * 
   * @param node The node representing the sub-query or criteria to build the where clause for.
   * @return The where clause for this particular criteria.
   * 
   * @throws ApiException3 Thrown if the criteria cannot be parsed correctly. 
   */
  private String buildFilterCondition(EvalContext node) throws ApiException3
  {
    ConnectionContext context = this.context.getContext();
    //Ensure that the field can be filtered
    SoqlCriteriaValidator filter = node.getValidator();
    EqualityCondition equalityCondition = (EqualityCondition) node.getNode();
    
    // Check if this condition is valid.
    String error = filter.checkCriteria(equalityCondition);
    if (!Strings.isEmpty(error))
    {
      this.context.getOptions().recordPartial(equalityCondition, ClauseType.Where, error);
      return "";
    }

    Expression key = equalityCondition.getLeft();
    AbstractElement value = equalityCondition.getValue();
    FilterOperator operator = equalityCondition.getOperator();
    String columnName = ((FieldExpression2) key).getName();

    //If filterScope is set then skip the condition but record value 
    if (Strings.equalsName(columnName, "FilterScope"))
    {
      if (value instanceof LiteralExpression && operator == FilterOperator.EQUAL)
        filterScopeValue = value.getNode().resolve((String) null);
      else
        this.context.getOptions().recordPartial(equalityCondition, ClauseType.Where, "Incorrect filter scope detected.");
      return "";
    }

    RelationInfo r = this.context.getRowSpec().resolve((FieldExpression2) key);

    // Conditions on the paging main relation are omitted.
    if (this.context.getPaging().getMainRelationByTable(r) != null)
      return "";

    DescribeResult tableMeta = FieldLabelResolver.describe(context, r.getTableName());

    // An unknown column throws, unlike unsupported conditions, which are only recorded as partial.
    if (!tableMeta.hasField(columnName, columnName))
      throw RteExceptions.fromMessage("Invalid column name '" + columnName + "' for table '" + r.getTableName() + "'");

    ColumnDef type = tableMeta.getField(columnName);

    String modifiedKey = null;
    // With an offset set, the key comes from translateColumn, and for polymorphic fields its last
    // segment is replaced. Without an offset, a polymorphic field becomes its pointing name plus
    // ".Type".
    if (this.context.hasOffsetSet())
    {
      modifiedKey = this.criteriaFactory.translateColumn((Expression2) key, ClauseType.Where).getSql();
      if (!Strings.isEmpty(type.resolve("polymorphicnamepointing")))
        modifiedKey = polymorphicTypeField(type, modifiedKey);
    }
    else if (!Strings.isEmpty(type.resolve("polymorphicnamepointing")))
      modifiedKey = polymorphicTypeField(type);

    if (modifiedKey == null)
      modifiedKey = SalesforceQueryBase.resolveInternalName(this.context.isAllowMultiple(), tableMeta, columnName);

    // Subquery values are rendered inline by a nested SoqlBuilder, using its select list, alias
    // and where.
    if (value instanceof SubqueryExpr)
    {
      SelectStatement subq = ((SubqueryExpr) value).getStatement();

      SoqlBuilder subqueryWriter = new SoqlBuilder(context, subq, this.context.getOptions());
      String subquery = SqlClauseBuilder.formatSubquery(subqueryWriter.getSelectList(), subqueryWriter.getContext().getEffectiveRow().getAlias(), subqueryWriter.getWhere());
      
      return SqlClauseBuilder.formatClause(modifiedKey, SqlClauseBuilder.operatorSymbol(type, operator), subquery, true);
    }

    boolean isIdColumn = SalesforceQueryBase.isIdColumn(type);
    try
    {
      String val = sqlBuilder.formatValue(type, operator, value);
      return SqlClauseBuilder.formatComparison(modifiedKey, SqlClauseBuilder.operatorSymbol(type, operator), val, true, node.getFlag());
    }
    catch (Exception ex)
    {
      // On an Id column, a value rejected as an invalid ID drops the condition as partial instead
      // of failing the query.
      if (isIdColumn && Strings.contains(Strings.messageOf(ex), "Invalid Salesforce ID", true))
      {
        this.context.getOptions().recordPartial(equalityCondition, ClauseType.Where, error);
        return "";
      }
      throw ex;
    }
  }

  /**
   * Replaces the last part of a dotted field name with the polymorphic type field.
   * 
   * @param type describe field meta of the field 
   * @param fieldName the name of the field that we are trying to transform.
   * 
   * @return The polymorphic name field. 
   */
  private String polymorphicTypeField(ColumnDef type, String fieldName)
  {
    // For example, "a.b.c" with pointing name "p" gives "a.b.p.Type", and an undotted name gives
    // "p.Type".
    String[] nameFields = Strings.split(fieldName, ".");
    if (nameFields.length > 1)
    {
      StringBuilder fixed = new StringBuilder();
      for (int i = 0; i < nameFields.length; i++)
      {
        if (i == nameFields.length - 1)
          fixed.append(polymorphicTypeField(type));
        else
          fixed.append(nameFields[i]).append(".");
      }
      return fixed.toString();
    }
    return polymorphicTypeField(type);
  }

  private String polymorphicTypeField(ColumnDef type)
  { 
    return type.resolve("polymorphicnamepointing") + ".Type";
  }

  /**
   * @return the filterScopeValue
   */
  public String getFilterScopeValue()
  {
    return filterScopeValue;
  }

}
