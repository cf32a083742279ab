package ZenriRel;

/**
 * Helper class to analyze generated expression models.
 */
public class QueryAnalyzer
{
  /**
   * Determines whether or not a given list of expressions contains an
   * aggregate expression.
   *
   * @param expressions Expressions to analyze.
   * @return {@code true} if an expression is aggregate; {@code false}
   * otherwise.
   */
  public static boolean containsAggregate(CloneableList<FieldExpression> expressions)
  {
    // Stops at the first aggregate found; an empty list gives false.
    boolean hasAggregate = false;
    for (FieldExpression expression : expressions)
    {
      if (QueryAnalyzer.isAggregate(expression))
      {
        hasAggregate = true;
        break;
      }
    }
    return hasAggregate;
  }

  /**
   * Determines whether or not a given expression is an aggregate expression.
   *
   * @param expression Expression to analyze.
   * @return {@code true} if the expression is aggregate; {@code false}
   * otherwise.
   */
  public static boolean isAggregate(AbstractElement expression)
  {
    // A known aggregate name gives true. Any other function is searched through its arguments, so
    // ROUND(SUM(x)) counts as aggregate. Elements that are not AggregateExpression always give
    // false.
    boolean hasAggregate = false;
    if (expression instanceof AggregateExpression)
    {
      AggregateExpression fn = (AggregateExpression) expression;
      CloneableList<AbstractElement> op = fn.getArguments();
      if (!FunctionRegistry.isAggregateName(fn.getName()))
      {
        // Wrapped in something?
        for (Object f : op)
        {
          if (QueryAnalyzer.isAggregate((AbstractElement) f))
          {
            return true;
          }
        }
      }
      else
      {
        hasAggregate = true;
      }
    }
    return hasAggregate;
  }

  /**
   * Determines whether or not a given list of expressions contains a special
   * expression.
   *
   * @param expressions Expressions to analyze.
   * @return {@code true} if an expression is special; {@code false}
   * otherwise.
   */
  public static boolean containsSpecial(CloneableList<FieldExpression> expressions)
  {
    // Looks at top-level expressions only. Use containsSpecialNested to also find special calls
    // inside function arguments.
    for (FieldExpression expression : expressions)
    {
      if (FunctionRegistry.isSpecialExpression(expression))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines whether or not a given list of expressions contains a special
   * expression, including nested special expressions.
   *
   * @param expressions Expressions to analyze.
   * @return {@code true} if an expression is special; {@code false}
   * otherwise.
   */
  public static boolean containsSpecialNested(CloneableList<FieldExpression> expressions)
  {
    boolean hasSpecial = false;
    for (FieldExpression expression : expressions)
    {
      if (QueryAnalyzer.isSpecial(expression))
      {
        hasSpecial = true;
        break;
      }
    }
    return hasSpecial;
  }

  /**
   * Determines whether or not a given expression is a special expression.
   *
   * @param expression Expression to analyze.
   * @return {@code true} if the expression is special; {@code false}
   * otherwise.
   */
  public static boolean isSpecial(AbstractElement expression)
  {
    // Same pattern as isAggregate: a special name gives true, any other function recurses into its
    // arguments, and non-function elements give false.
    boolean hasSpecial = false;
    if (expression instanceof AggregateExpression)
    {
      AggregateExpression fn = (AggregateExpression) expression;
      CloneableList<AbstractElement> op = fn.getArguments();
      if (!FunctionRegistry.isSpecialName(fn.getName()))
      {
        // Wrapped in something?
        for (Object f : op)
        {
          if (QueryAnalyzer.isSpecial((AbstractElement) f))
          {
            return true;
          }
        }
      }
      else
      {
        hasSpecial = true;
      }
    }

    return hasSpecial;
  }

  /**
   * Determines whether or not the given model has multiple sources.
   *
   * @param model Query model to analyze.
   * @return {@code true} if the query model has multiple sources;
   * {@code false} otherwise.
   */
  protected static boolean hasMultipleSources(AbstractLoadStatement model)
  {
    boolean multi = false;
    if (model instanceof SelectStatement)
    {
      SelectStatement crud = (SelectStatement) model;
      // Only a SelectStatement can report more than one source; every other model gives false.
      multi = crud.getSources().size() > 1;
    }
    return multi;
  }

  /**
   * Determines whether or not the given query model represents a simple count
   * query.
   *
   * @param model Query model to analyze.
   * @return {@code true} if the query model represents a simple count query;
   * {@code false} otherwise.
   */
  protected static boolean isSimpleCountQuery(SelectStatement model)
  {
    // Any GROUP BY column rules out a simple count.
    if (model.getGroupBy().size() > 0)
    {
      return false;
    }

    boolean simpleCount = false;
    boolean hasNonCount = false;
    for (FieldExpression expression : model.getColumns())
    {
      if (expression instanceof AggregateExpression)
      {
        AggregateExpression fn = (AggregateExpression) expression;
        String n = fn.getName();
        // Any function other than SUM, COUNT or COUNT_BIG ends the check at once. The names are
        // normalized here, but the registry check below gets the raw name.
        if (!(Strings.areEqual("SUM", Strings.normalize(n)) ||
            Strings.areEqual("COUNT", Strings.normalize(n)) ||
            Strings.areEqual("COUNT_BIG", Strings.normalize(n))))
        {
          return false;
        }
        if (FunctionRegistry.isAggregateName(n))
        {
          CloneableList<AbstractElement> args = fn.getArguments();
          if (args.size() > 0)
          {
            // Only a first argument of type FilterCriteria marks a simple count. An aggregate with
            // no arguments sets neither flag.
            if (args.get(0) instanceof FilterCriteria)
            {
              simpleCount = true;
            }
            else
            {
              hasNonCount = true;
            }
          }
        }
      }
      else if (expression instanceof WhereExpression)
      {
        // A WhereExpression counts only for a query with no table, or one whose table name is
        // NO_TABLE_QUERY_TABLE; otherwise it is ignored.
        if (null == model.getTable() ||
            Strings.areEqual("NO_TABLE_QUERY_TABLE", model.getTableName()))
        {
          simpleCount = true;
        }
      }
      else
      {
        hasNonCount = true;
      }
    }
    // At least one count-like column and nothing else is needed. For example, [COUNT(filter)]
    // gives true, adding a plain column gives false, and an empty column list gives false.
    return !hasNonCount && simpleCount;
  }

  /**
   * Test if source is involved in a JOIN statement.
   *
   * @param source Source in question
   * @return {@code true} if identifier is joined; {@code false} otherwise
   */
  protected static boolean isJoined(SqlIdentifier source)
  {
    // Having a parent means the source is joined. Otherwise the check follows the subquery's
    // source down, any number of levels.
    boolean hasJoin = false;
    if (source.hasParent())
    {
      hasJoin = true;
    }
    else if (source.hasSubQuery())
    {
      hasJoin = isJoined(source.getSubQuery().getSource());
    }
    return hasJoin;
  }


  /**
   * Recursively test if the given join hierarchy can be reduced, i.e. every join
   * condition matches the join keys or is absent, and nested joins use the same join type.
   *
   * @param source Source of join hierarchy
   * @return {@code true} if the hierarchy can be reduced; {@code false} otherwise.
   */
  protected static boolean isReducible(SqlIdentifier source)
  {
    // The parent chain is checked first, and a failure anywhere above ends the check.
    if (source.hasParent () && !isReducible (source.getParent ()))
    {
      return false;
    }

    // A source without a subquery is a leaf and is always reducible.
    if (!source.hasSubQuery ())
    {
      return true;
    }

    final JoinCondition condition = source.getSubQuery ();
    // get left-most identifier
    SqlIdentifier left = source;
    if (source.hasParent ())
    {
      // The left side is the deepest subquery source under the parent, not the parent itself.
      left = unwrapLeft (source.getParent ());
    }

    // The right side is the top of the condition source's parent chain.
    SqlIdentifier right = unwrapRight (condition.getSource ());

    // ensure that the condition is trivial
    final boolean simpleCondition = matchesJoinKeys (condition.getCondition(), left, right)
        || condition.getCondition () == null;

    boolean subJoinTypeIsConsistent = true;
    // A nested join must use the same join type as this one.
    if (right.hasSubQuery ())
    {
      subJoinTypeIsConsistent = condition.getType() ==
          right.getSubQuery ().getType();
    }

    // When this level passes, the check continues on the right side.
    return simpleCondition && subJoinTypeIsConsistent
        ? isReducible (right) : false;
  }

  /**
   * Checks if the given condition expression matches the equality check on the join keys given by the table aliases.
   */
  protected static boolean matchesJoinKeys(Expression condition, SqlIdentifier left, SqlIdentifier right)
  {
    boolean result = false;
    // Only equality conditions qualify, and both operands are cast to FieldExpression2.
    if (condition instanceof EqualityCondition
        && ConditionUtils.isEqualityCondition (condition))
    {
      EqualityCondition expr = (EqualityCondition) condition;
      FieldExpression2 lhs = (FieldExpression2) expr.getLeft ();
      FieldExpression2 rhs = (FieldExpression2) expr.getRight();

      // for example L.key = R.key
      boolean flat = Strings.areEqual(left.getQualifiedName(), lhs.getTableName())
          && Strings.areEqual(right.getQualifiedName(), rhs.getTableName());

      // maybe R.key1 = L.key1
      boolean rightCondition = Strings.areEqual(left.getQualifiedName(), rhs.getTableName())
          && Strings.areEqual(right.getQualifiedName(), lhs.getTableName());
      // ... (schema.table).key = (schema.table).key?
      boolean qualified = Strings.areEqual(left.getSchema(), lhs.getTable().getSchema())
          && Strings.areEqual(right.getSchema(), rhs.getTable().getSchema());
      // ... the same, reversed?
      boolean qualifiedReverse = Strings.areEqual(left.getSchema(), rhs.getTable().getSchema())
          && Strings.areEqual(right.getSchema(), lhs.getTable().getSchema());

      // Any one match is enough: the table names in either order, or the schemas in either order.
      result = (flat || rightCondition || qualified || qualifiedReverse);
    }
    return result;
  }

  /**
   * Checks if the given join condition and all nested ones are simple equality conditions.
   * @param condition the join condition to test
   * @return {@code true} if the given condition is a simple condition; {@code false} otherwise.
   */
  protected static boolean isSimpleJoin(JoinCondition condition)
  {
    boolean result = true;
    // A null condition is simple. Otherwise the check walks the source's subquery chain until it
    // reaches null.
    if (condition != null)
    {
      result = ConditionUtils.isEqualityCondition (condition.getCondition());
      if (result)
      {
        result = isSimpleJoin (condition.getSource().getSubQuery());
      }
    }

    return result;
  }

  /**
   * Follows subquery sources downward to the innermost identifier.
   */
  private static SqlIdentifier unwrapLeft(SqlIdentifier identifier)
  {
    SqlIdentifier result = identifier;
    if (identifier.hasSubQuery ())
    {
      result = unwrapLeft (identifier.getSubQuery ().getSource());
    }
    return result;
  }

  /**
   * Follows parents upward to the topmost identifier.
   */
  private static SqlIdentifier unwrapRight(SqlIdentifier identifier)
  {
    SqlIdentifier result = identifier;
    if (identifier.hasParent ())
    {
      result = unwrapRight (identifier.getParent ());
    }
    return result;
  }


}
