package ZenriRel;

import java.util.List;

// Small rules shared by the SOQL clause builders: literal quoting, column qualifiers, case sensitivity, semi-join detection.
class SoqlUtils {

  public static int measureSqlLength(ConnectionContext context, FilterAnalysis analysis, Expression condition, boolean not) throws ParseException {
    ClauseBuilder where = analysis.getContext().getWhereBuilder();
    int length = where.buildNode(new EvalContext(analysis, condition, false)).length();
    return not ? length + "(NOT )".length() : length;
  }

  public static String quoteLiteral(String text, FilterOperator op) {
    StringBuilder sb = new StringBuilder(text.length() + 2).append('\'');
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      switch (ch) {
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        case '\\':
          if (op == FilterOperator.LIKE && i + 1 < text.length() && (text.charAt(i + 1) == '%' || text.charAt(i + 1) == '_')) {
            sb.append('\\').append(text.charAt(++i));
          } else {
            sb.append("\\\\");
          }
          break;
        default: sb.append(ch);
      }
    }
    return sb.append('\'').toString();
  }

  public static boolean isCaseSensitive(ColumnDef column) {
    if (column == null || !column.isCaseSensitive()) {
      return false;
    }
    String sfType = column.resolve("sf_type");
    return !Strings.equalsIgnoreCase(sfType, "id") && !Strings.equalsIgnoreCase(sfType, "reference");
  }

  public static SqlIdentifier resolveQualifier(FieldExpression field, List<SqlIdentifier> tables) {
    SqlIdentifier qualifier = field.getQualifier();
    if (qualifier != null) {
      if (tables != null) {
        for (SqlIdentifier table : tables) {
          if (Strings.equalsIgnoreCase(table.getAlias(), qualifier.getValue())
              || Strings.equalsIgnoreCase(table.getSchema(), qualifier.getValue())
              || Strings.equalsIgnoreCase(table.getValue(), qualifier.getValue())) {
            return table;
          }
        }
      }
      return qualifier;
    }
    return tables == null || tables.isEmpty() ? null : tables.get(0);
  }

  public static boolean hasInSubquery(Expression filter) {
    if (filter instanceof CompoundCriterion) {
      CompoundCriterion compound = (CompoundCriterion) filter;
      return hasInSubquery(compound.getLeft()) || hasInSubquery(compound.getRight());
    }
    if (filter instanceof NotCriterion) {
      return hasInSubquery(((NotCriterion) filter).getOperand());
    }
    if (filter instanceof WrappedExpression) {
      return hasInSubquery(((WrappedExpression) filter).getInner());
    }
    if (filter instanceof EqualityCondition) {
      EqualityCondition condition = (EqualityCondition) filter;
      return (condition.getOperator() == FilterOperator.IN || condition.getOperator() == FilterOperator.NOT_IN)
          && condition.getRight() instanceof SubqueryExpr;
    }
    return false;
  }

  public static SqlIdentifier findEventField(AbstractSourceObject root) {
    if (root == null) {
      return null;
    }
    List<SqlIdentifier> tables = root instanceof SelectStatement ? ((SelectStatement) root).getTables() : null;
    if (tables == null || tables.isEmpty()) {
      SqlIdentifier table = root.getTable();
      return table != null && Strings.equalsIgnoreCase(table.getValue(), "Event") ? table : null;
    }
    for (SqlIdentifier table : tables) {
      if (Strings.equalsIgnoreCase(table.getValue(), "Event")) {
        return table;
      }
    }
    return null;
  }

  public static boolean isCountAll(ConnectionContext context, String tableName, AggregateExpression function) throws ApiException3 {
    if (IdentifierResolver.isCountStar(function)) {
      return true;
    }
    List<AbstractElement> arguments = function.getArguments();
    if (arguments.size() != 1 || !(arguments.get(0) instanceof FieldExpression2) || tableName == null) {
      return false;
    }
    return ConfigParser.describe(context, tableName).getColumn(((FieldExpression2) arguments.get(0)).getColumnName()) != null;
  }

  public static boolean isNonStringDistinct(ConnectionContext context, String tableName, List<AbstractElement> arguments) throws ApiException3 {
    AbstractElement argument = arguments == null || arguments.isEmpty() ? null : arguments.get(0);
    if (argument instanceof AggregateExpression && Strings.equalsIgnoreCase(((AggregateExpression) argument).getName(), "DISTINCT")) {
      List<AbstractElement> inner = ((AggregateExpression) argument).getArguments();
      argument = inner.isEmpty() ? null : inner.get(0);
    }
    if (!(argument instanceof FieldExpression) || tableName == null) {
      return true;
    }
    ColumnDef column = ConfigParser.describe(context, tableName).getColumn(((FieldExpression) argument).getColumnName());
    if (column == null) {
      return true;
    }
    String sfType = column.resolve("sf_type");
    if (Strings.equalsIgnoreCase(sfType, "id") || Strings.equalsIgnoreCase(sfType, "reference")) {
      return true;
    }
    int type = column.getLength();
    return type != java.sql.Types.VARCHAR && type != java.sql.Types.CHAR && type != java.sql.Types.LONGVARCHAR
        && type != java.sql.Types.NVARCHAR && type != java.sql.Types.NCHAR && type != java.sql.Types.LONGNVARCHAR;
  }

  public static int resolveFieldType(RowCache columns, OperatorMeta functions, AbstractLoadStatement statement, AggregateExpression function, boolean strict) throws Exception {
    List<AbstractElement> arguments = function.getArguments();
    int argumentType = -99;
    if (arguments != null && !arguments.isEmpty()) {
      AbstractElement first = arguments.get(0);
      if (first instanceof AggregateExpression) {
        argumentType = resolveFieldType(columns, functions, statement, (AggregateExpression) first, strict);
      } else if (first instanceof FieldExpression) {
        argumentType = columns.typeOf((FieldExpression) first);
      }
    }
    return functions.resultTypeOf(function.getName(), argumentType, strict);
  }
}
