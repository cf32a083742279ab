/*
 * Keeps a generated SOQL query within a length cap by deciding which IN, NOT IN and OR conditions
 * stay in the server query and which move to client-side evaluation. trimQuery measures the whole
 * query and subtracts every collected condition's length to get a base. It then adds conditions
 * back in order of length: IN lists on filterable columns first, then NOT IN lists, the other IN
 * lists and ORs merged in one sorted list. Decisions are written into the shared statementMap,
 * which maps each condition to a RestrictedIn, by resetting, narrowing or removing entries, and
 * each dropped or cut condition is recorded through the query options. A one-element boolean array
 * passed through the helpers reports whether anything changed.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Trims the IN, NOT IN and OR conditions of a query so that the query text does not exceed the
 * maximum query length. Conditions that are dropped or only partly kept are evaluated on the
 * client side.
 */
public class QueryLengthLimiter {
  /**
   * The maximum query length allowed.
   */
  private final int maxLength;
  /**
   * The maximum number of queries a partially kept IN clause may need.
   */
  private final int MAX_IN_ITEMS = 100;
  /**
   * Replaces MAX_IN_ITEMS when reducedLimit is set; see maxInItems.
   */
  private final int MAX_IN_ITEMS_FOR_LARGE_OBJECT = 10;
  private final ConnectionContext context;
  private final SoqlBuilder queryProvider;
  /**
   * Keys are EqualityCondition and values RestrictedIn, as the casts below assume; may be null,
   * and several methods check for that before use.
   */
  private final Hashtable<Object, Object> statementMap;
  /**
   * Filter expressions; conditions found in them are not trimmed.
   */
  private final List<Object> filters;
  /**
   * Selects the lower per-list query limit in maxInItems.
   */
  private final boolean reducedLimit;

  public QueryLengthLimiter(ConnectionContext context, Hashtable<Object, Object> statementMap,
      SoqlBuilder queryProvider, List<Object> filters, boolean reducedLimit) {
    this.statementMap = statementMap;
    this.context = context;
    this.queryProvider = queryProvider;
    this.filters = filters;
    this.reducedLimit = reducedLimit;
    final int defaultLength = 99000;

    // The cap is 99000 characters unless HTTPTestFile is set; then _sfquerylengthlimit may
    // override it, with 99000 as its default.
    maxLength = !Strings.isNullOrEmpty(context.getProperty("HTTPTestFile")) ? context.getIntProperty("_sfquerylengthlimit", defaultLength) : defaultLength;
  }

  /**
   * Returns true only when a condition moved to the client side or an IN list was cut. It returns
   * false when the query already fits, when no candidate condition exists, or when a restricted
   * condition compares against a subquery.
   */
  public boolean trimQuery() throws ParseException {
    if (hasUnsupportedKeys()) {
        return false;
    }

    QueryContext queryContext = queryProvider.getContext();
    // The length is measured on the full SOQL text, with every current condition included.
    String soql = queryProvider.toSql(null);
    int length = soql.length();

    // Even when the query fits, dropUnfittable still clears the map entries of trimmable IN lists,
    // and the result stays false.
    if (length <= maxLength) {
        dropUnfittable(queryContext);
        return false;
    }

    ArrayList<NotInItem> notInItems = new ArrayList<>();
    ArrayList<InItem> inItems = new ArrayList<>();
    ArrayList<OrItem> orItems = new ArrayList<>();
    FilterAnalysis analysis = new FilterAnalysis(queryContext, queryContext.getRowSet().getCriteria());
    // Fills the three lists from the row set's criteria; polarity starts unnegated and flips under
    // each NOT.
    collectConditions( queryContext.getRowSet().getCriteria(), false, analysis, notInItems, inItems, orItems);

    // Nothing collected means nothing can be shortened, even though the query is too long.
    if (notInItems.isEmpty() && inItems.isEmpty() && orItems.isEmpty()) {
        return false;
    }

    // Now, we have the calculated lengths.  We need to remove enough of them such that the length
    // is under control.
    boolean[] modified = new boolean[1];

    // Partial IN clauses are fitted first, the rest afterwards.
    ArrayList<InItem> sortedInItems = new ArrayList<>();
    ArrayList<InItem> inItems2 = new ArrayList<>();
    // Partial items are those whose column hasTrueValue reported as filterable; they get the first
    // pass.
    for (Iterator<InItem> it = inItems.iterator(); it.hasNext();) {
        InItem item = it.next();
        if (item.isPartial()) {
            sortedInItems.add(item);
        }
        else {
            inItems2.add(item);
        }
    }

    // Length of the query without any of the collected conditions.
    int childQueryMinBytes = 0;
    for (Item item : sortedInItems) {
        childQueryMinBytes += item.getLength();
    }
    int inItemRemaining = 0;
    for (InItem item: inItems2) {
        inItemRemaining += item.getLength();
    }
    int notInItemsTodrate = 0;
    for (NotInItem item : notInItems) {
        notInItemsTodrate += item.getLength();
    }
    int orItemsTodrate = 0;
    for (OrItem item : orItems) {
        orItemsTodrate += item.getLength();
    }
    // The base is the query with every collected condition removed; e.g. a 120000-character query
    // with conditions of 30000 and 5000 leaves 85000, and conditions are added back only while the
    // total stays within maxLength.
    int remainingLength = length - childQueryMinBytes - inItemRemaining - notInItemsTodrate
            - orItemsTodrate;

    // Looked up once and passed to both passes so that clearRestriction can keep a cached
    // restriction with limit 2000.
    boolean hasCachedResult = hasCachedResult(queryContext);
    // First, process the partial items.
    remainingLength = fitInClauses(sortedInItems, remainingLength, queryContext, hasCachedResult, modified);
    // The second pass starts from the base plus whatever the partial pass kept.
    fitAll(notInItems, inItems2, orItems, remainingLength, queryContext, hasCachedResult, modified);

    // modified is an array so the helpers can set the flag while also returning the running
    // length.
    return modified[0];
  }

  /**
   * Fits the partial IN clauses into the query, shortest first. At most one of them is kept only
   * in part; the ones left over are evaluated on the client side.
   */
  private int fitInClauses( ArrayList<InItem> inItems, int remainingLength, QueryContext queryContext,
        boolean hasCachedResult, boolean[] modified
         ) throws ParseException {
    // Ascending length lets the shortest lists fit whole first, which leaves room for more of
    // them.
    if (inItems.size() > 1) {
        Strings.sort(inItems, new LengthComparator());
    }

    // Whole lists are added until one does not fit; that one may be cut, and the loop ends after
    // it either way.
    while (!inItems.isEmpty()) {
        InItem item = inItems.get(0);

        EqualityCondition statement = item.getStatement();
        int statementRemaining = item.getLength();
        // Fits whole when base plus this list stays within the cap, e.g. 98000 + 900 <= 99000.
        if (remainingLength + statementRemaining <= maxLength) {
            // Got the entire thing, ensure it is not flagged as a restricted statement.
            clearRestriction(statement, hasCachedResult);
            remainingLength += statementRemaining;
            inItems.remove(0);
        }
        else {
            AbstractElement[] values = ((ValueListExpression)statement.getRight()).getValues();

            int[] overhead = computeInLengths(statement, values);
            int lenPerValue = overhead[0];
            // overhead[1] is the text taken by the values themselves, so this leaves the column,
            // the operator and the parentheses.
            int lenUsedFixed = statementRemaining - overhead[1];
            // How many values fit in the room left; e.g. cap 99000, running length 98000, fixed
            // part 20 and width 21 give (99000 - 98000 - 20) / 21 = 46.
            int valuesThatCanBeinThisCrow = (maxLength - remainingLength - lenUsedFixed)
                    / lenPerValue;
            // Ceiling of values.length over that count, e.g. 500 values at 46 per query give (500
            // + 45) / 46 = 11 queries; 0 when not even one value fits.
            int queriesNeeded = valuesThatCanBeinThisCrow > 0 ? (values.length
                    + valuesThatCanBeinThisCrow - 1) / valuesThatCanBeinThisCrow : 0;

            // Every list in this pass is partial, so only a positive value count decides here and
            // queriesNeeded does not.
            if (valuesThatCanBeinThisCrow > 0
                    && (item.isPartial() || queriesNeeded <= maxInItems())) {
                // Report that this is being run on the client side.
                queryContext.getOptions().recordPartial(statement.getRight(), ClauseType.Where,
                        "The IN clause will be partially evaluated on the client side due to query length limitations.");

                // It is not a full in, ensure the statement is marked as a partial in.
                putRestriction(statement, new RestrictedIn(
                    RestrictedIn.Type.RestrictedIn, valuesThatCanBeinThisCrow));

                // Adds only the cut list's length: with the numbers above, 20 + 46 * 21 = 986.
                remainingLength += lenUsedFixed + valuesThatCanBeinThisCrow * lenPerValue;
                inItems.remove(0);

                modified[0] = true;
                // At most one list is cut in this pass; the lists after it fall to the loop below.
                break;
            }
            else {
                // A list that cannot hold even one value also ends the pass, so it and every
                // longer list go to the client side.
                break;
            }
        }
    }

    // Each one left over is evaluated on the client side.
    if (inItems.size() > 0) {
        // Each remaining list loses its map entry and is recorded for client-side evaluation.
        for (Iterator<InItem> it = inItems.iterator(); it.hasNext();) {
            InItem item = it.next();
            EqualityCondition statement = item.getStatement();
            queryContext.getOptions().recordPartial(statement, ClauseType.Where,
                "The IN clause will be partially evaluated on the client side due to query length limitations.");
            statementMap.remove(statement);
            modified[0] = true;
        }

        inItems.clear();
    }

    // The running length after the whole and cut lists, used as the start of the second pass.
    return remainingLength;
  }

  /**
   * Fits the NOT IN, remaining IN and OR conditions into the query, shortest first.
   */
  private void fitAll(
          ArrayList<NotInItem> notInItems,
          ArrayList<InItem> inItems,
          ArrayList<OrItem> orItems,
          int remainingLength,
          QueryContext queryContext,
          boolean hasCachedResult,
          boolean[] modified
         ) throws ParseException {
    // Merges the three kinds so that one ascending length order sets priority across them.
    ArrayList<Item> items =  new ArrayList<>();
    for(NotInItem item : notInItems) {
        items.add(item);
    }
    for(InItem item : inItems) {
        items.add(item);
    }
    for(OrItem item : orItems) {
        items.add(item);
    }

    if (items.isEmpty()) return;

    if (items.size() > 1) {
        Strings.sort(items, new LengthComparator());
    }

    // Unlike the first pass, several IN lists can be cut here, each drawing on the same running
    // length.
    for (Item item : items) {
        remainingLength = fitItem(
                item,
                remainingLength,
                queryContext,
                hasCachedResult,
                modified);
    }
  }

  private int fitItem(
          Item item,
          int remainingLength,
          QueryContext queryContext,
          boolean hasCachedResult,
          boolean[] modified) throws ParseException {
    // Returns the running length plus whatever part of the item stays in the query; a dropped item
    // adds nothing.
    int itemLength = item.getLength();
    if (item instanceof NotInItem) {
        NotInItem notItem = (NotInItem) item;
        // A NOT IN list is kept whole or moved entirely to the client; it is never cut.
        if (remainingLength + itemLength <= maxLength) {
            remainingLength += itemLength;
        }
        else {
            queryContext.getOptions().recordPartial(notItem.getStatement(), ClauseType.Where,
                "The NOT IN clause will be evaluated on the client side due to query length limitations.");
            if (statementMap != null) {
                statementMap.remove(notItem.getStatement());
            }
            modified[0] = true;
        }
    }
    else if (item instanceof OrItem) {
        OrItem orItem = (OrItem) item;
        if (remainingLength + itemLength <= maxLength) {
            remainingLength += itemLength;
        }
        else {
            queryContext.getOptions().recordPartial(orItem.getCondition(), ClauseType.Where,
                "The OR clause will be evaluated on the client side due to query length limitations.");
            // Every equality condition inside the OR loses its map entry, not only a single one.
            removeConditions(orItem.getCondition());
            modified[0] = true;
        }
    }
    else {
        // Leaves InItem
        EqualityCondition statement = ((InItem)item).getStatement();

        if (remainingLength + itemLength <= maxLength) {
            // Got the entire thing, ensure it is not flagged as a restricted statement.
            clearRestriction(statement, hasCachedResult);
            remainingLength += itemLength;
        }
        else {
            // Flagged as changed before the cut-or-drop choice, since either one alters the query.
            modified[0] = true;
            AbstractElement[] values = ((ValueListExpression)statement.getRight()).getValues();
            int[] overhead = computeInLengths(statement, values);

            int lenPerValue = overhead[0];
            int lenUsedFixed = itemLength - overhead[1];
            int valuesThatCanBeinThisCrow = (maxLength - remainingLength - lenUsedFixed)
                    / lenPerValue;
            int queriesNeeded = valuesThatCanBeinThisCrow > 0 ? (values.length
                    + valuesThatCanBeinThisCrow - 1) / valuesThatCanBeinThisCrow : 0;

            // The query count applies here: with 100 allowed, or 10 under reducedLimit, a list
            // needing 11 queries is cut under the default limit but dropped under the reduced one.
            if (valuesThatCanBeinThisCrow > 0
                    && queriesNeeded <= maxInItems()) {
                // Report that this is being run on the client side.
                queryContext.getOptions().recordPartial(statement.getRight(), ClauseType.Where,
                        "The IN clause will be partially evaluated on the client side due to query length limitations.");

                // It is not a full in, ensure the statement is marked as a partial in.
                putRestriction(statement, new RestrictedIn(
                    RestrictedIn.Type.RestrictedIn, valuesThatCanBeinThisCrow));

                remainingLength += lenUsedFixed + valuesThatCanBeinThisCrow * lenPerValue;
            }
            else {
                // We need to note that we will compute this entire thing on the client side
                queryContext.getOptions().recordPartial(statement, ClauseType.Where,
                    "The IN clause will be partially evaluated on the client side due to query length limitations.");
                if (statementMap != null) {
                    statementMap.remove(statement);
                }
            }
        }
    }

    return remainingLength;
  }

  /**
   * Collects all the nots, ors, and ins.
   */
  private void collectConditions(Expression statement, boolean not, FilterAnalysis analysis,
          ArrayList<NotInItem> notInItems, ArrayList<InItem> inItems, ArrayList<OrItem> orItems)
          throws ParseException {
    // A null subtree contributes nothing.
    if (statement == null) {
        return;
    }
    if (statement instanceof CompoundCriterion) {
        CompoundCriterion criterion = (CompoundCriterion)statement;
        // An OR is collected as one unit and not searched for IN items; any other compound is
        // walked on both sides.
        if (criterion.getOperator() == LogicalOp.Or) {
            collectOrCondition(criterion, not, analysis, orItems);
        }
        else {
            collectConditions((Expression) criterion.getLeft(), not, analysis, notInItems, inItems, orItems);
            collectConditions((Expression) criterion.getRight(), not, analysis, notInItems, inItems, orItems);
        }
    }
    else if (statement instanceof NotExpression) {
      // Each NOT toggles the polarity, so NOT NOT x is collected like x.
      collectConditions((Expression) ((NotExpression) statement).getOperand(), !not, analysis, notInItems, inItems, orItems);
    }
    else if (statement instanceof EqualityCondition) {
        EqualityCondition statement2 = (EqualityCondition)statement;

        // Only comparisons against a value list are candidates; a subquery or a single value on
        // the right is skipped.
        if (!(statement2.getRight() instanceof ValueListExpression)) {
            return;
        }

        // Conditions that also appear in the filters are left untouched.
        if (isInOrFilters(statement2)) {
            return;
        }

        // A NOT IN is either an unnegated NOT_IN or a negated IN; e.g. NOT (x IN (1,2)) counts as
        // NOT IN.
        boolean isNotIn;
        if (not) {
            if (statement2.getOperator() == FilterOperator.IN) {
                isNotIn = true;
            }
            else {
                isNotIn = false;
            }
        }
        else {
            if (statement2.getOperator() == FilterOperator.NOT_IN) {
                isNotIn = true;
            }
            else {
                isNotIn = false;
            }
        }

        if (isNotIn) {
            notInItems.add(new NotInItem(statement2,
                SoqlUtils.measureSqlLength(context, analysis, statement, not)));
        }
        else if (!not && statement2.getOperator() == FilterOperator.IN) {
            // An IN is collected only when it is unnegated and already restricted as trimmable in
            // the map; a negated NOT_IN matches neither branch and is skipped.
            RestrictedIn restrictedIn = statementMap != null
                    ? (RestrictedIn) statementMap.get(statement)
                    : null;
            if (restrictedIn == null || !restrictedIn.isTrimmable()) {
                return;
            }
            // The third argument holds whether the column is filterable, which places the item in
            // the first pass.
            inItems.add(new InItem(statement2,
                SoqlUtils.measureSqlLength(context, analysis, statement, false), hasTrueValue(statement2)));
        }
    }
  }

  private void collectOrCondition(CompoundCriterion statement, boolean not, FilterAnalysis analysis,
            ArrayList<OrItem> orItems) throws ParseException {
        // True when any equality leaf of the OR is also one of the filters; such an OR is never
        // measured.
        boolean hasInSubquery = hasInSubquery(statement);

        if (hasInSubquery) {
            // Conditions of the filters are dropped as a whole.
            removeConditions(statement);
        } else {
            orItems.add(
                    new OrItem(statement, SoqlUtils.measureSqlLength(context, analysis, statement, not)));
        }
  }

  /**
   * Searches through compound and NOT nodes; any other kind of leaf counts as false.
   */
  private boolean hasInSubquery(Expression statement) {
    if (statement == null) {
        return false;
    }
    if (statement instanceof CompoundCriterion) {
        CompoundCriterion criterion = (CompoundCriterion) statement;
        return hasInSubquery((Expression) criterion.getLeft()) || hasInSubquery((Expression) criterion.getRight());
    }
    if (statement instanceof NotExpression) {
        return hasInSubquery((Expression) ((NotExpression) statement).getOperand());
    }
    if (statement instanceof EqualityCondition) {
        return isInOrFilters((EqualityCondition) statement);
    }
    else {
        // Otherwise, it is just a simple value
        return false;
    }
  }

  /**
   * Removes the conditions associated with the specified statement.
   */
  private void removeConditions(Expression statement) {
    if (statement == null || statementMap == null) {
        return;
    }
    // Recurses through compound and NOT nodes and removes each equality leaf's entry; other leaves
    // are ignored.
    if (statement instanceof CompoundCriterion) {
        CompoundCriterion criterion = (CompoundCriterion) statement;
        removeConditions((Expression) criterion.getLeft());
        removeConditions((Expression) criterion.getRight());
    }
    else if (statement instanceof NotExpression) {
        removeConditions((Expression) ((NotExpression) statement).getOperand());
    }
    else if (statement instanceof EqualityCondition) {
        statementMap.remove((EqualityCondition) statement);
    }
  }

  /**
   * Returns whether a restricted condition compares against a subquery, which this limiter does
   * not trim.
   */
  private boolean hasUnsupportedKeys() {
    // With no map nothing is restricted, so trimming goes ahead.
    if (statementMap == null) {
        return false;
    }
    Enumeration<Object> it = statementMap.keys();
    while (it.hasMoreElements()) {
        EqualityCondition statement = (EqualityCondition)it.nextElement();
        RestrictedIn restricted = (RestrictedIn)statementMap.get(statement);
        // One restricted comparison against a subquery is enough to skip trimming entirely.
        if (restricted.isRestricted() && statement.getRight() instanceof SubqueryExpr) {
            return true;
        }
    }
    return false;
  }

  /**
   * Returns whether the specified statement is within the filters.
   */
  private boolean isInOrFilters(EqualityCondition statement) {
    // Filter entries that are not Expressions are ignored.
    if (filters == null) {
        return false;
    }
    Iterator<Object> it = filters.iterator();
    while (it.hasNext()) {
        Object filter = it.next();
        if (filter instanceof Expression && containsCondition(statement, (Expression) filter)) {
            return true;
        }
    }
    return false;
  }

  /**
   * Returns whether the specified statement is within the filter.
   */
  private boolean containsCondition(EqualityCondition statement, Expression filter) {
    if (filter instanceof CompoundCriterion) {
        CompoundCriterion criterion = (CompoundCriterion) filter;
        return containsCondition(statement, (Expression) criterion.getLeft())
                || containsCondition(statement, (Expression) criterion.getRight());
    }
    else if (filter instanceof NotExpression) {
        return containsCondition(statement, (Expression) ((NotExpression) filter).getOperand());
    }
    else {
        // Matches by reference, so an equal but separate condition object is not found.
        return statement == filter;
    }
  }

  /**
   * Calculates the length needed per value and the length used by all the values of the IN list.
   */
  private int[] computeInLengths( EqualityCondition statement, AbstractElement[] values)
            throws ParseException {
    // -1 marks an unknown per-value width until the column type or the values supply one.
    int lenPerValue = -1;
    boolean knownLength = false;
    int lenUsedVar = 0;
    ColumnDef column = null;

    if (statement.getLeft() instanceof FieldExpression2) {
        try {
            FieldExpression2 column2 = (FieldExpression2) statement.getLeft();
            String parentAlias = getQueryText(column2);
            column = FieldLabelResolver.getTable(context, parentAlias).resolve(column2.getColumnName());
            // A fixed width comes from the column type; -1 from typeLength means the values are
            // measured instead.
            lenPerValue = typeLength(column);
            knownLength = lenPerValue != -1;
        }
        catch (ParseException e) {
            // Intentionally ignored.
        }
    }

    // Sums the formatted value lengths; when the width is unknown the longest value sets it, e.g.
    // 'a' and 'bb' give 2.
    for (AbstractElement s : values) {
        int length = s.getNode().format("").length();
        lenUsedVar += length;
        if (!knownLength && length > lenPerValue) {
            lenPerValue = length;
        }
    }

    // Two quotes and a comma per quoted value, otherwise just the comma.
    int additionalPerValue = (column != null ? column.getDataType() == 12
            : values[0].getNode().getType() != ValueType.NUMBER) ? 3 : 1;
    // Quoting follows the column's type 12 when the column resolved, otherwise whether the first
    // value is not a number, so values must not be empty.
    lenPerValue += additionalPerValue;
    // e.g. 'a','bb': 3 characters of values plus 2 * 3 minus the last comma gives 8, the length of
    // that list text; the numbers 10,200 give 5 + 2 - 1 = 6.
    lenUsedVar += values.length * additionalPerValue;
    // Since the last element does not have a comma...
    lenUsedVar--;

    // Index 0 is the width per value including separators; index 1 is the text length of the whole
    // value list.
    return new int[] { lenPerValue, lenUsedVar };
  }

  /**
   * Resolves the field through the query's row spec to the name passed to
   * FieldLabelResolver.getTable.
   */
  private String getQueryText(FieldExpression2 fce) throws ParseException {
    return queryProvider.getContext().getRowSpec().resolve(fce).getName();
  }

  /**
   * Returns whether the column compared by the specified statement is filterable.
   */
  private boolean hasTrueValue(EqualityCondition statement) throws ParseException {
    // Only a plain field comparison can be filterable; anything else, or a failure to resolve,
    // returns false.
    if (!(statement.getLeft() instanceof FieldExpression2)) {
        return false;
    }
    try {
        FieldExpression2 column2 = (FieldExpression2) statement.getLeft();
        String parentAlias = getQueryText(column2);
        ColumnDef column = FieldLabelResolver.getTable(context, parentAlias).resolve(column2.getColumnName());
        return column.isFilterable();
    }
    catch (ParseException e) {
        // Intentionally ignored.
    }
    return false;
  }

  private int maxInItems() {
    // 100 queries normally, 10 when reducedLimit is set.
    return reducedLimit ? MAX_IN_ITEMS_FOR_LARGE_OBJECT : MAX_IN_ITEMS;
  }

  /**
   * Replaces the restriction stored for the statement.
   */
  private void putRestriction(EqualityCondition statement, RestrictedIn restriction) {
    if (statementMap == null) {
        return;
    }
    // Removing first makes the stored key the given statement object as well as setting the new
    // value.
    statementMap.remove(statement);
    statementMap.put(statement, restriction);
  }

  private void clearRestriction(EqualityCondition statement, boolean hasCachedResult) {
    // With a cached result, a restriction with the limit 2000 is kept.
    if (hasCachedResult) {
        RestrictedIn restriction = (RestrictedIn) statementMap.get(statement);
        if (restriction != null && restriction.getLimit() == 2000) {
            return;
        }
    }
    // Resets to Type.None with limit -1, replacing any earlier cut.
    putRestriction(statement, new RestrictedIn(RestrictedIn.Type.None, -1));
  }

  /**
   * Gives a fixed width for type 12 (18, and only for id or reference columns) and the column's
   * max length for types 93, 91, 92 and 16; -1 otherwise.
   */
  private int typeLength(ColumnDef column) {
    int length = -1;
    switch (column.getDataType()) {
        case 12:
            length = SalesforceQueryBase.isIdOrReference(column) ? 18 : -1;
            break;
        case 93:
        case 91:
        case 92:
        case 16:
            length = column.getMaxLength();
            break;
    }
    return length;
  }

  /**
   * Empty out the keys that are unfittable for the statement.
   */
  private void dropUnfittable(QueryContext queryContext) throws ParseException {
    if (statementMap == null) {
      return;
    }

    boolean hasCachedResult = hasCachedResult(queryContext);

    // keys() returns an Enumeration, which does not throw ConcurrentModificationException when
    // entries are removed during the loop.
    Enumeration<Object> enumeration = statementMap.keys();
    while (enumeration.hasMoreElements()) {
      EqualityCondition statement = (EqualityCondition)enumeration.nextElement();
      RestrictedIn restricted = (RestrictedIn) statementMap.get(statement);
      // Entries for trimmable IN lists are removed, except that with a cached result an entry with
      // limit 2000 is put back unchanged.
      if (statement.getRight() instanceof ValueListExpression && restricted.isTrimmable()) {
        if (!hasCachedResult || restricted.getLimit() != 2000) {
          statementMap.remove(statement);
        }
        else {
          putRestriction(statement, restricted);
        }
      }
    }
  }

  private boolean hasCachedResult(QueryContext queryContext) {
    // The cached result is looked up by the base row's name within the row set.
    String identifier = queryContext.getBaseRow().getName();
    return LabelUtil.findCachedResult(context, queryContext.getRowSet(), identifier) != null;
  }

  /**
   * Base class for collecting statements.
   */
  abstract class Item {
    /**
     * The measured SQL text length of the condition, as returned by measureSqlLength.
     */
    private int length;
    private Expression condition;

    protected void init(Expression condition, int length) {
        this.condition = condition;
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public Expression getCondition() {
        return condition;
    }
  }

  /**
   * Collects a NOT IN condition and its length.
   */
  class NotInItem extends Item {
    public NotInItem(EqualityCondition condition, int length) {
        init(condition, length);
    }

    public EqualityCondition getStatement() {
        return (EqualityCondition) getCondition();
    }
  }

  /**
   * Collects an IN condition and its length.
   */
  class InItem extends Item {
    /**
     * Set from hasTrueValue, that is, whether the column is filterable; true sends the item to
     * fitInClauses.
     */
    private final boolean partial;

    public InItem(EqualityCondition statement, int length, boolean filterable) {
        init(statement, length);
        partial = filterable;
    }

    public EqualityCondition getStatement() {
        return (EqualityCondition) getCondition();
    }

    public boolean isPartial() {
        return partial;
    }
  }

  /**
   * An OR subtree that is kept or dropped as a whole; it is never cut.
   */
  class OrItem extends Item {
    public OrItem(Expression expression, int length) {
        init(expression, length);
    }
  }

  /**
   * Orders items by ascending length; as a raw Comparator, compare casts both arguments to Item.
   */
  class LengthComparator implements Comparator {
    private LengthComparator() {
    }

    public int compareLength(Item first, Item second) {
        return first.getLength() - second.getLength();
    }

    @Override
    public int compare(Object first, Object second) {
        return compareLength((Item) first, (Item) second);
    }
  }
}
