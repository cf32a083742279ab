package ZenriRel;

/**
 * Rewrites ADDDATE/DATE_ADD and SUBDATE/DATE_SUB calls into DATEADD(part, amount, date). The date
 * moves to the last argument, and the amount is negated for the subtract forms.
 */
final class DateAddRewriter implements ExpressionRule {

    private static final String[] DATE_ADD_NAMES = { "ADDDATE", "DATE_ADD" };
    private static final String[] DATE_SUB_NAMES = { "SUBDATE", "DATE_SUB" };

    private static final FilterCriteria YEAR_PART = new FilterCriteria(new Value(FieldRef.STRING, "YEAR"));
    private static final FilterCriteria MONTH_PART = new FilterCriteria(new Value(FieldRef.STRING, "MONTH"));
    private static final FilterCriteria DAY_PART = new FilterCriteria(new Value(FieldRef.STRING, "DAY"));
    private static final FilterCriteria HOUR_PART = new FilterCriteria(new Value(FieldRef.STRING, "HOUR"));
    private static final FilterCriteria MINUTE_PART = new FilterCriteria(new Value(FieldRef.STRING, "MINUTE"));
    private static final FilterCriteria SECOND_PART = new FilterCriteria(new Value(FieldRef.STRING, "SECOND"));
    private static final FilterCriteria NEGATIVE_ONE = new FilterCriteria(new Value(FieldRef.NUMBER, "-1"));

    @Override
    public Expression rewrite(FieldExpression expr) throws Exception
    {
        AggregateExpression call = (AggregateExpression) expr;
        CloneableList args = new CloneableList();
        // matches() guarantees the name is in one of the two arrays, so a name not found here is
        // an add form.
        int subtract = Strings.indexOf(DATE_SUB_NAMES, expr.getName()) != -1 ? 1 : 0;

        // A plain-value second argument means days. For example, DATE_SUB(d, 5) becomes
        // DATEADD('DAY', -5, d). The literal is negated here, while interval amounts are wrapped
        // below.
        if (call.getArgs().get(1) instanceof FilterCriteria)
        {
          args.add(DAY_PART);
          if (subtract != 0)
          {
            int negValue = -((Expression) call.getArgs().get(1)).getNode().asInt(0);
            args.add(new FilterCriteria(new Value(FieldRef.NUMBER, negValue + "")));
          }
          else
            args.add(call.getArgs().get(1));
          args.add(call.getArgs().get(0));
        }
        else
        {
          DateIntervalExpression interval = (DateIntervalExpression)call.getArgs().get(1);
          DateInterval unit = interval.getUnit();
          // Units other than these six add no part, so the result then has only two arguments.
          if (unit.getPart() == DateTimeUnit.YEAR)
            args.add(YEAR_PART);
          else if (unit.getPart() == DateTimeUnit.MONTH)
            args.add(MONTH_PART);
          else if (unit.getPart() == DateTimeUnit.DAY)
            args.add(DAY_PART);
          else if (unit.getPart() == DateTimeUnit.HOUR)
            args.add(HOUR_PART);
          else if (unit.getPart() == DateTimeUnit.MINUTE)
            args.add(MINUTE_PART);
          else if (unit.getPart() == DateTimeUnit.SECOND)
            args.add(SECOND_PART);
          // Interval amounts can be expressions, so subtraction multiplies by -1 instead of
          // negating a literal.
          if (subtract != 0)
            args.add(new ArithmeticExpression(ArithmeticOperator.MULTIPLY, NEGATIVE_ONE, interval.getAmount()));
          else
            args.add(interval.getAmount());
          args.add(call.getArgs().get(0));
        }
        // The alias is carried over so the rewritten call keeps its output name.
        if (expr.hasAlias())
          return new AggregateExpression("DATEADD", call.getAlias(), args);
        return new AggregateExpression("DATEADD", args);
    }

    /**
     * rewrite casts to AggregateExpression and reads args 0 and 1 without checks. It relies on
     * this test: exactly two arguments, with the second a plain value or an interval.
     */
    @Override
    public boolean matches(FieldExpression expr)
    {
      if (!(expr instanceof AggregateExpression))
        return false;
      AggregateExpression call = (AggregateExpression)expr;
      return ((-1 != Strings.indexOf(DATE_ADD_NAMES, expr.getName())) || (-1 != Strings.indexOf(DATE_SUB_NAMES, expr.getName())))
          && (2 == call.getArgs().size()) 
          && ((call.getArgs().get(1) instanceof FilterCriteria) || (call.getArgs().get(1) instanceof DateIntervalExpression));
    }

}
