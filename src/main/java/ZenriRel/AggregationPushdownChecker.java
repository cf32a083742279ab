/*
 * Decides which parts of a SELECT can be sent to the server as a SOQL query by answering the check
 * hooks of PushdownAnalyzer and overriding how it records clauses and results. checkStatement
 * stores the select and builds the SoqlBuilder that most hooks dereference, so those hooks need it
 * to have run first; it then adjusts the plan the base class returns. Hooks share flags: checkJoin
 * sets pushable and serverSide, checkExpression sets hasFunctionItem, checkGrouping sets
 * aggregationOk, and checkLimit reads all four. Fatal errors are parked in pendingError, not
 * thrown, and createBulkStatement rethrows them after the base call.
 */
package ZenriRel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class AggregationPushdownChecker
  extends PushdownAnalyzer
  implements ErrorHandler
{
  /**
   * Makes checkCondition build the SOQL only on its first call; result keeps that call's outcome
   * for every later call.
   */
  private boolean initialized = false;
  private boolean result = false;
  private SoqlBuilder soql = null;
  /**
   * Holds the last fatal exception caught by any hook; a later fatal one replaces an earlier one.
   */
  private Exception pendingError = null;
  private Statement2 properties = null;
  private boolean pushable = false;
  /**
   * Set when an aggregate select item passes checkExpression; while aggregationOk is still false,
   * checkLimit then refuses the LIMIT.
   */
  private boolean hasFunctionItem = false;
  private boolean aggregationOk = false;
  private boolean serverSide = false;
  private boolean stripSuffix = false;
  /**
   * Built for the first aggregate that has arguments and reused for the rest of this checker's
   * life.
   */
  private RowCache typeResolver = null;
  /**
   * Set only after the offset scan in checkJoin finishes without rejecting; an early rejection
   * leaves it false, so the scan runs again on the next call.
   */
  private boolean tablesChecked = false;
  private boolean translatePickLists = false;
  private AbstractLoadStatement select;
  /**
   * usesToolingApi compares the main table's internal name against these, ignoring case.
   */
  private final String[] toolingObjects = { "CompactLayoutInfo", "CompactLayoutItemInfo", "DataType", "EntityDefinition", "EntityLimit", "EntityParticle", "FieldDefinition", "Publisher", "RelationshipDomain", "RelationshipInfo", "SearchLayout", "ServiceFieldDataType", "StandardAction", "TimeSheetTemplate", "UserEntityAccess", "UserFieldAccess" };
  
  /**
   * Reads TranslatePickListFields, default false, into translatePickLists for checkJoin to use;
   * any fatal error parked during the base call is thrown here instead of returning the result.
   */
  @Override
    public QueryContext2 createBulkStatement(Statement2 properties)
    throws Exception {
        this.properties = properties;
        translatePickLists = StringUtils.parseBoolean(connection.getProperty("TranslatePickListFields"), false);
        QueryContext2 result = super.createBulkStatement(properties);
        if (pendingError != null) {
            throw pendingError;
        }
        return result;
    }
    
  @Override
  protected boolean checkExpression(FieldExpression item, FunctionCatalog resolver)
  {
    try
    {
      // An aggregate item must be pushable by type and accepted by the relation builder as a
      // select-list function before the base check runs; CopyableItemDef items are never pushed.
      if ((item instanceof AggregateExpression))
      {
        if (!isAggregatePushable((AggregateExpression)item, resolver)) {
          return false;
        }
        if (!soql.getRelationBuilder().validateFunction((SelectStatement)select, (AggregateExpression)item, ClauseType.SelectListItem)) {
          return false;
        }
        hasFunctionItem = true;
      }
      else if ((item instanceof CopyableItemDef))
      {
        return false;
      }
      return super.checkExpression(item, resolver);
    }
    catch (ParseException ex)
    {
      // A non-fatal ParseException only rejects the item; fatal ones are also parked.
      if (ErrorUtils.isFatal(ex)) {
        pendingError = ex;
      }
    }
    return false;
  }
  
  @Override
  protected boolean checkJoin(JoinCondition tableRef, FunctionCatalog resolver)
  {
    try
    {
      // The offset scan runs until it has once completed; later calls go straight to marking the
      // join pushable.
      if (!tablesChecked)
      {
        serverSide = soql.getContext().hasOffsetSet();
        // With an offset on the query context, an aggregate in the select list, a GROUP BY or,
        // when pick-list translation is on, a reference field in the select list each make the
        // join unpushable.
        if (serverSide)
        {
          HashMap tableFields = null;
          if (translatePickLists)
          {
            // Describe results are cached by table name and seeded with the main table, so each
            // other table is described once; two columns qualified by the same other table trigger
            // one describeTableByName call.
            tableFields = new HashMap();
            tableFields.put(select.getTableName(), FieldLabelResolver.describeTable(connection, select.getTableName()));
          }
          for (FieldExpression sel : select.getSelectItems())
          {
            if ((sel instanceof AggregateExpression)) {
              return this.pushable = false;
            }
            if (((sel instanceof FieldExpression2)) && 
              (translatePickLists))
            {
              // Unqualified columns count as belonging to the main table.
              String field = StringUtils.defaultIfEmpty(sel.getTableName(), select.getTableName());
              if (tableFields != null)
              {
                if (!tableFields.containsKey(field)) {
                  tableFields.put(field, FieldLabelResolver.describeTableByName((ConnectionContext)connection, field));
                }
                if (SalesforceQueryBase.isReferenceField((DescribeResult)tableFields.get(field), field, sel.getName())) {
                  return this.pushable = false;
                }
              }
            }
          }
          if ((select.getGroupByItems() != null) && (select.getGroupByItems().size() > 0)) {
            return this.pushable = false;
          }
        }
        tablesChecked = true;
      }
      return this.pushable = true;
    }
    catch (ParseException ex)
    {
      // Any ParseException marks the join unpushable; fatal ones are also parked.
      if (ErrorUtils.isFatal(ex)) {
        pendingError = ex;
      }
      this.pushable = false;
    }
    return false;
  }
  
  @Override
  protected boolean checkOrderBy(Junction item, FunctionCatalog resolver)
  {
    StringBuilder buff = new StringBuilder();
    try
    {
      // The item is rendered into a scratch buffer only as a test: it counts as pushable when the
      // builder wrote any text, and any exception rejects it.
      soql.getOrderByBuilder().appendOrderItem(item, buff);
    }
    catch (Exception ex)
    {
      if (ErrorUtils.isFatal(ex)) {
        pendingError = ex;
      }
      return false;
    }
	return buff.length() > 0;
  }
  
  @Override
  protected boolean checkGrouping(Expression item, FunctionCatalog resolver)
  {
    // Checks run in order and the first veto wins: the statement's exceededIdLimitError flag,
    // ServerSideAggregation turned off (it defaults to on), a tooling object, then an aggregate
    // that cannot be pushed.
    if ((properties != null) && 
      (StringUtils.toBoolean(properties.getProperty("exceededIdLimitError"), false))) {
      return false;
    }
    try
    {
      if (!StringUtils.parseBoolean(connection.getProperty("ServerSideAggregation"), true)) {
        return false;
      }
      if (usesToolingApi()) {
        return false;
      }
      if (((item instanceof AggregateExpression)) && 
        (!isAggregatePushable((AggregateExpression)item, resolver))) {
        return false;
      }
	  // Grouping is accepted only when the builder produced GROUP BY text, and only that case sets
	  // aggregationOk, which checkLimit needs when aggregates are present.
	  if (soql.getGroupBy().length() > 0)
        aggregationOk = true;
	  else
		return false;
      return true;
    }
    catch (ParseException ex)
    {
      if (ErrorUtils.isFatal(ex)) {
        pendingError = ex;
      }
      return false;
    }
  }
  
  @Override
  protected boolean checkOptional(Expression item, FunctionCatalog resolver)
  {
    try
    {
      // Without GROUP BY the condition is recorded as a Having clause and the check fails.
      if ((select.getGroupByItems() == null) || (select.getGroupByItems().size() == 0))
      {
        addClause(item, ClauseType.Having);
        return false;
      }
      // With GROUP BY it is accepted only if the builder produced HAVING text; otherwise, or after
      // a non-fatal ParseException, it falls through to the same recording below.
      if (soql.getHaving().length() > 0) {
        return true;
      }
    }
    catch (ParseException ex)
    {
      if (ErrorUtils.isFatal(ex)) {
        pendingError = ex;
      }
    }
    addClause(item, ClauseType.Having);
    return false;
  }
  
  @Override
  protected boolean checkCondition(Expression item, FunctionCatalog resolver)
  {
    // Only the first call does work; every later call returns the cached result whatever the item.
    if (!initialized) {
      try
      {
        // A non-equality first condition is rejected on tooling objects; the outer finally still
        // sets initialized, so result stays false for all later calls.
        if (!(item instanceof EqualityCondition))
        {
          try
          {
            if (usesToolingApi()) {
              return false;
            }
          }
          catch (Exception ex)
          {
            if (ErrorUtils.isFatal(ex)) {
              pendingError = ex;
            }
            return false;
          }
        }
        // Building the SOQL is the test itself: success caches true.
        soql.build();
        result = true;
        return result;
      }
      catch (Exception ex)
      {
        // Exceptions for which RteExceptions.propagate returns non-null, and fatal ones, are
        // parked; the rest only cache false.
        if ((RteExceptions.propagate(ex) != null) || 
          (ErrorUtils.isFatal(ex))) {
          pendingError = ex;
        }
        result = false;
      }
      finally
      {
        initialized = true;
      }
    }
    return result;
  }
  
  private boolean usesToolingApi()
    throws ParseException
  {
    // Without UseToolingApi, default false, no table counts as a tooling object.
    if (StringUtils.parseBoolean(connection.getProperty("UseToolingApi"), false)) {
      for (int i = 0; i < toolingObjects.length; i++) {
        // The table name is first mapped to its internal name, honouring stripSuffix.
        if (StringUtils.equalsIgnoreCase(toolingObjects[i], SalesforceQueryBase.getObjectInternalName(stripSuffix, connection, select.getTableName()))) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  protected QueryContext2 checkStatement(AbstractLoadStatement select)
  {
    this.select = select;
    
    // Either StripCustomSuffix or UseDisplayNames turns on internal-name mapping for later
    // lookups.
    stripSuffix = ((ConnectionContext)connection).getBooleanProperty("StripCustomSuffix", false) || 
      ((ConnectionContext)connection).getBooleanProperty("UseDisplayNames", false);
    // A fresh builder for each statement, created before the base check runs.
    soql = new SoqlBuilder((ConnectionContext)this.connection, this.select, this);
    PushdownPlan pushdown = (PushdownPlan)super.checkStatement(select);
    // A plan that pushes nothing, or that has a Join entry among its params, is returned as the
    // base class made it.
    if ((pushdown.getCompleteness() == Completeness.None) || 
      ((pushdown.getParamsByField() != null) && (pushdown.getParamsByField().containsKey(ClauseType.Join)))) {
      return pushdown;
    }
    // This local holds the value table from getValues and hides the clauses field, which is what
    // setClauses below receives.
    Hashtable clauses = this.getValues();
    try
    {
      boolean isAPI25 = IdentifierResolver.isBigObject((ConnectionContext)this.connection, select.getTableName(), stripSuffix);
      
      QueryLengthLimiter limiter = new QueryLengthLimiter((ConnectionContext)connection, clauses, soql, items, isAPI25);
      

      // If the limiter trimmed anything or values remain, the plan drops to Partial; a complete
      // plan with one entry in the value table becomes Partial and carries items, clauses and
      // values.
      boolean extra = limiter.trimQuery();
      if ((extra) || ((clauses != null) && (clauses.size() > 0))) {
        pushdown.setCompleteness(Completeness.Partial);
      }
      Completeness completeness = pushdown.getCompleteness();
      // Only partial or empty plans get the recorded items and clauses attached.
      if ((completeness == Completeness.Partial) || (completeness == Completeness.None))
      {
        pushdown.setItems(items);
        pushdown.setClauses(this.clauses);
      }
      if ((clauses != null) && (clauses.size() > 0)) {
        pushdown.setValues(clauses);
      }
      return pushdown;
    }
    catch (ParseException ex)
    {
      // On a ParseException the plan is returned with whatever changes were made before the
      // failure.
      if (ErrorUtils.isFatal(ex)) {
        pendingError = ex;
      }
    }
    return pushdown;
  }
  
  @Override
  protected boolean checkOffset(Expression item)
  {
    // Tables in the supported type list always allow OFFSET; with no select, an empty name is
    // checked and the base class decides.
    String objType = select != null ? select.getTableName() : "";
    if (StringUtils.containsName(SalesforceQueryBase.getSupportedTypeNames(connection), objType, true)) {
      return true;
    }
    return super.checkOffset(item);
  }
  
  @Override
  protected boolean checkLimit(Expression item)
  {
    try
    {
      // LIMIT is refused on tooling objects and when aggregates are present without accepted
      // grouping.
      if ((usesToolingApi()) || ((hasFunctionItem) && 
        (!aggregationOk))) {
        return false;
      }
    }
    catch (Exception ex)
    {
      if (ErrorUtils.isFatal(ex)) {
        pendingError = ex;
      }
      return false;
    }
    // Otherwise it is refused only when checkJoin found an offset query and marked the join
    // pushable: pushable true with serverSide true gives false, every other pair gives true.
    return (!pushable) || (!serverSide);
  }
  
  @Override
  protected void collectSubqueries(Expression item)
  {
    // Equality conditions reach the base collector selectively: a CriteriaNode whose right operand
    // is a subquery only when covered by the recorded items, any other equality only when not
    // covered; other conditions always do.
    if ((item instanceof EqualityCondition))
    {
      EqualityCondition condition = (EqualityCondition)item;
      if (((condition instanceof CriteriaNode)) && ((condition.getRightOperand() instanceof SubqueryExpr)))
      {
        if (!isCoveredByKeys(condition)) {
          return;
        }
      }
      else if (isCoveredByKeys(condition)) {
        return;
      }
    }
    super.collectSubqueries(item);
  }
  
  @Override
  protected Object tryRewrite(EqualityCondition expr, ExpressionBuilder lhs, String rhs)
    throws ApiException3
  {
    // With stripSuffix, the left value is treated as an object name and the right as a field on
    // it, and both are mapped to internal names; a non-fatal failure keeps the originals.
    String field = lhs.getValue();
    if (stripSuffix) {
      try
      {
        String object = SalesforceQueryBase.getObjectInternalName(true, connection, field);
        rhs = SalesforceQueryBase.resolveFieldName(true, connection, field, rhs);
        field = object;
      }
      catch (ParseException ex)
      {
        if (ErrorUtils.isFatal(ex)) {
          pendingError = ex;
        }
      }
    }
    // First match wins: CustomField or GlobalValueSet on id and UserRecordAccess on UserId give
    // Ultimate with -1, and supported types give RestrictedIn with 2000.
    if (((field.equalsIgnoreCase("CustomField")) || (field.equalsIgnoreCase("GlobalValueSet"))) && 
      (rhs.equalsIgnoreCase("id"))) {
      return new RestrictedIn(RestrictedIn.Type.Ultimate, -1);
    }
    if (StringUtils.containsName(SalesforceQueryBase.getSupportedTypeNames(connection), field, true)) {
      return new RestrictedIn(RestrictedIn.Type.RestrictedIn, 2000);
    }
    if ((StringUtils.equalsIgnoreCase(field, "UserRecordAccess")) && (StringUtils.equalsIgnoreCase(rhs, "UserId"))) {
      return new RestrictedIn(RestrictedIn.Type.Ultimate, -1);
    }
    // Anything else gets 100000, as EvaluativeIn for a CriteriaNode with a subquery right operand
    // and RestrictedIn otherwise.
    boolean isSubQueryRestr = (expr instanceof CriteriaNode) && ((expr.getRightOperand() instanceof SubqueryExpr));
    
    RestrictedIn.Type type = isSubQueryRestr ? RestrictedIn.Type.EvaluativeIn : RestrictedIn.Type.RestrictedIn;
    int limit = 100000;
    return new RestrictedIn(type, limit);
  }
  
  /**
   * Tells whether the condition already appears in items: expression entries match by identity,
   * looking inside compound and unary wrappers, and for a CriteriaNode a non-expression entry
   * matches when it is that node's right operand object.
   */
  private boolean isCoveredByKeys(EqualityCondition condition)
  {
    if (items == null) {
      return false;
    }
    Iterator it = items.iterator();
    while (it.hasNext())
    {
      Object o = it.next();
      if ((o instanceof Expression))
      {
        if (sameExpression(condition, (AbstractElement)o)) {
          return true;
        }
      }
      else if (((condition instanceof CriteriaNode)) && ((o == condition.getRightOperand()))) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Identity search for expr1 inside expr2, descending both sides of a CompoundCriterion and the
   * operand of a UnaryMarker; B is found in (A AND NOT B) through the right side and then the
   * marker.
   */
  private boolean sameExpression(AbstractElement expr1, AbstractElement expr2)
  {
    if ((expr2 instanceof CompoundCriterion)) {
      return (sameExpression(expr1, ((CompoundCriterion)expr2).getLeft())) || 
        (sameExpression(expr1, ((CompoundCriterion)expr2).getRight()));
    }
    if ((expr2 instanceof UnaryMarker)) {
      return sameExpression(expr1, ((UnaryMarker)expr2).getOperand());
    }
    return expr1 == expr2;
  }
  
  private boolean isAggregatePushable(AggregateExpression expr, FunctionCatalog resolver)
  {
    try
    {
      SqlFunction func = resolver.resolve(expr, true);
      CloneableList args = expr.getArguments();
      // Non-aggregate functions pass; COUNT must satisfy SoqlUtils.isCountAll and COUNT_DISTINCT
      // isNonStringDistinct.
      if (!func.isAggregate()) {
        return true;
      }
      if ((StringUtils.equalsIgnoreCase(func.getName(), "COUNT")) && 
        (!SoqlUtils.isCountAll((ConnectionContext)connection, select.getTableName(), expr))) {
        return false;
      }
      if ((StringUtils.equalsIgnoreCase(func.getName(), "COUNT_DISTINCT")) && 
        (!SoqlUtils.isNonStringDistinct((ConnectionContext)connection, select.getTableName(), expr.getArguments()))) {
        return false;
      }
      // A DISTINCT wrapper around the first argument is unwrapped only for the empty-argument
      // test; the type lookup below still uses the whole expression.
      if ((args.size() > 0) && ((args.get(0) instanceof AggregateExpression)) && (StringUtils.equalsIgnoreCase(((AggregateExpression)args.get(0)).getName(), "DISTINCT"))) {
        args = ((AggregateExpression)args.get(0)).getArguments();
      }
      if (args.size() <= 0) {
        return true;
      }
      if (typeResolver == null) {
        typeResolver = new RowCache((ConnectionContext)connection, (SelectStatement)select, ((ConnectionContext)connection).describeEntity((SelectStatement)select), false);
      }
      int type = SoqlUtils.resolveFieldType(typeResolver, new OperatorMeta(resolver), select, expr, true);
      // Type codes 93, 91 and 12 allow MIN, MAX, COUNT and COUNT_DISTINCT; codes 8, 6, 3, 4, -5
      // and 5 also allow AVG and SUM; SUM on a code 12 field falls through to false.
      if (((type == 93) || (type == 91) || (type == 12)) && 
        (StringUtils.isOneOf(new String[] { "MIN", "MAX", "COUNT", "COUNT_DISTINCT" }, func.getName()))) {
        return true;
      }
      if (((type == 8) || (type == 6) || (type == 3) || (type == 4) || (type == -5) || (type == 5)) && 
        (StringUtils.isOneOf(new String[] { "MIN", "MAX", "COUNT", "AVG", "SUM", "COUNT_DISTINCT" }, func.getName()))) {
        return true;
      }
    }
    catch (Exception ex)
    {
      // A failure counts as pushable, so a resolution error alone never keeps an aggregate local;
      // fatal ones are still parked.
      if (ErrorUtils.isFatal(ex)) {
        pendingError = ex;
      }
      return true;
    }
    return false;
  }
  
  @Override
  protected void addClause(Object clause, ClauseType type)
  {
    // The first clause of a type goes through the base class; later ones are appended to that
    // type's list once and also added to the results, and a null is ignored.
    if (!clauses.containsKey(type))
    {
      super.addClause(clause, type);
    }
    else if (clause != null)
    {
      List clauses = (List)this.clauses.get(type);
      if (!clauses.contains(clause)) {
        clauses.add(clause);
      }
      addResult(clause);
    }
  }
  
  @Override
  protected void addResult(Object item)
  {
    // Deduplicates by contains once the item list exists; until then the base class adds the item.
    if (items == null) {
      super.addResult(item);
    } else if (!items.contains(item)) {
      items.add(item);
    }
  }
  
  @Override
  public void recordPartial(Object clause, ClauseType type, String name)
  {
    // The Partial marker goes into items too, and deduplication keeps it there only once.
    addClause(clause, type);
    addResult(Completeness.Partial);
  }
  
  @Override
  public boolean supportsPartial()
  {
    return true;
  }
}
