package ZenriRel;

// Recursive-descent parts of the SQL parser that the statement classes share; the cursor's nextRecord() peeks and peekRecord() consumes.
public final class IdentifierParser {
    private static final ParseContext DEFAULT_CONTEXT = new ParseContext();

    private IdentifierParser() {
    }

    public static boolean hasValue(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean a(String s) {
        return hasValue(s);
    }

    public static boolean isEmpty(String s) {
        return !hasValue(s);
    }

    public static boolean isSecure(java.util.List<FieldExpression> columns) {
        for (FieldExpression column : columns) {
            if (column instanceof AggregateExpression || column.getElement() instanceof SubqueryExpr) {
                return false;
            }
        }
        return true;
    }

    public static boolean isIgnorable(AbstractElement element) {
        return element == null || element.isEmpty();
    }

    public static boolean isSubqueryAhead(ResultCursor3 cursor) throws Exception {
        int mark = cursor.getBatchSize();
        try {
            while (cursor.nextRecord().type == TokenType.Open) {
                cursor.peekRecord();
            }
            return cursor.nextRecord().matches("SELECT");
        } finally {
            cursor.setBatchSize(mark);
        }
    }

    public static SqlIdentifier parseIdentifier(ResultCursor3 cursor, ParseContext context) throws Exception {
        ParseContext ctx = context == null ? DEFAULT_CONTEXT : context;
        String[] names = new String[3];
        int count = 0;
        while (true) {
            SoqlToken token = cursor.nextRecord();
            if (token.type != TokenType.Identifier && token.type != TokenType.Keyword && !token.matches("*")) {
                throw cursor.validationError("Expected an identifier but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
            }
            cursor.peekRecord();
            if (count == 3) {
                names[0] = names[1];
                names[1] = names[2];
                count = 2;
            }
            names[count++] = ctx.identifierOf(token);
            if (cursor.nextRecord().type != TokenType.Dot) {
                break;
            }
            cursor.peekRecord();
        }
        String catalog = count == 3 ? names[0] : null;
        String schema = count >= 2 ? names[count - 2] : null;
        return SqlIdentifier.builderWithParts(catalog, schema, names[count - 1]).build();
    }

    public static SqlIdentifier parseTableIdentifier(ResultCursor3 cursor, ParseContext context) throws Exception {
        SqlIdentifier id = parseIdentifier(cursor, context);
        String alias = parseAlias(cursor, context);
        return alias == null ? id : SqlIdentifier.copyBuilder(id).setSchema(alias).build();
    }

    public static SqlIdentifier parse(ResultCursor3 cursor, ParseContext context) throws Exception {
        return parseIdentifier(cursor, context);
    }

    public static SqlIdentifier parseTable(ResultCursor3 cursor, ParseContext context) throws Exception {
        return parseTableIdentifier(cursor, context);
    }

    public static SqlIdentifier parseSimple(ResultCursor3 cursor) throws Exception {
        return parseIdentifier(cursor, null);
    }

    public static String[] parseFull(ResultCursor3 cursor) throws Exception {
        java.util.List<String> names = new java.util.ArrayList<>();
        while (true) {
            SoqlToken token = cursor.nextRecord();
            if (token.type != TokenType.Identifier && token.type != TokenType.Keyword) {
                throw cursor.validationError("Expected an identifier but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
            }
            cursor.peekRecord();
            names.add(DEFAULT_CONTEXT.identifierOf(token));
            if (cursor.nextRecord().type != TokenType.Dot) {
                return names.toArray(new String[0]);
            }
            cursor.peekRecord();
        }
    }

    public static SqlIdentifier toIdentifier(String[] names) {
        int n = names.length;
        String[] parts = new String[Math.max(3, n)];
        parts[2] = names[n - 1];
        parts[1] = n >= 2 ? names[n - 2] : null;
        parts[0] = n >= 3 ? names[n - 3] : null;
        for (int i = 0; i < n - 3; i++) {
            parts[3 + i] = names[i];
        }
        return new SqlIdentifier.IdentifierBuilder(parts[2]).setParts(parts).build();
    }

    public static ExpressionBuilder parse(IdentifierSource source) throws Exception {
        java.util.List<String> names = new java.util.ArrayList<>();
        while (true) {
            SoqlToken token = source.nextRecord();
            if (token.type != TokenType.Identifier && token.type != TokenType.Keyword && !token.matches("*")) {
                throw source.validationError("Expected an identifier but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
            }
            names.add(DEFAULT_CONTEXT.identifierOf(token));
            if (source.peekRecord().type != TokenType.Dot) {
                break;
            }
            source.nextRecord();
        }
        int n = names.size();
        return SqlIdentifier.builderWithParts(n >= 3 ? names.get(n - 3) : null, n >= 2 ? names.get(n - 2) : null, names.get(n - 1)).build();
    }

    public static Projection parseProjection(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        CloneableList<FieldExpression> columns = statement.newColumnList();
        if (!cursor.nextRecord().matches("OUTPUT") && !cursor.nextRecord().matches("RETURNING")) {
            return new Projection(columns);
        }
        cursor.peekRecord();
        CloneableList<FieldExpression> output = parseSelectList(cursor, statement);
        return new Projection(columns, output.size() == 1 ? output.get(0) : new AggregateExpression("", output));
    }

    public static ExpressionList<FieldExpression> parseArguments(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        ExpressionList<FieldExpression> arguments = new ExpressionList<>();
        if (cursor.atEnd()) {
            return arguments;
        }
        while (true) {
            String name = "";
            int mark = cursor.getBatchSize();
            SoqlToken token = cursor.peekRecord();
            if ((token.type == TokenType.Identifier || token.type == TokenType.Parameter || token.type == TokenType.Keyword) && cursor.nextRecord().isText("=")) {
                cursor.peekRecord();
                name = token.type == TokenType.Parameter ? token.text : DEFAULT_CONTEXT.identifierOf(token);
            } else {
                cursor.setBatchSize(mark);
            }
            AbstractElement value = need(parseExpression(cursor, statement), cursor);
            if (value instanceof LiteralExpression && !((LiteralExpression) value).isParameter()) {
                value = new FilterCriteria(value.getNode());
            }
            arguments.add(new FieldExpression2(name, value));
            if (!cursor.nextRecord().matches(",")) {
                return arguments;
            }
            cursor.peekRecord();
        }
    }

    public static CloneableList<FieldExpression> parseColumnList(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        CloneableList<FieldExpression> columns = new CloneableList<>();
        boolean parenthesized = cursor.nextRecord().type == TokenType.Open;
        if (parenthesized) {
            cursor.peekRecord();
        }
        while (true) {
            SqlIdentifier id = parseIdentifier(cursor, statement == null ? null : statement.getConnection());
            columns.add(new FieldRef(qualifierOf(id), id.getValue()));
            if (!cursor.nextRecord().matches(",")) {
                break;
            }
            cursor.peekRecord();
        }
        return columns;
    }

    public static CloneableList<FieldExpression> parseList(ResultCursor3 cursor, SelectStatement statement) throws Exception {
        return parseSelectList(cursor, statement);
    }

    public static CloneableList<FieldExpression> parseSelectList(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        CloneableList<FieldExpression> columns = new CloneableList<>();
        while (true) {
            SoqlToken token = cursor.nextRecord();
            FieldExpression column;
            if (token.matches("*")) {
                cursor.peekRecord();
                column = new FieldExpression2("*");
            } else {
                AbstractElement e = parseExpression(cursor, statement);
                if (e == null) {
                    throw cursor.validationError("Expected a column expression but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
                }
                String alias = parseAlias(cursor, statement == null ? null : statement.getConnection());
                column = asColumn(e, alias, token);
            }
            columns.add(column);
            if (!cursor.nextRecord().matches(",")) {
                return columns;
            }
            cursor.peekRecord();
        }
    }

    private static FieldExpression asColumn(AbstractElement e, String alias, SoqlToken first) {
        if (e instanceof FieldExpression2 && alias == null) {
            return (FieldExpression) e;
        }
        if (e instanceof FieldExpression2) {
            FieldExpression2 f = (FieldExpression2) e;
            return new FieldExpression2(f.getQualifier(), f.getName(), alias);
        }
        if (e instanceof AggregateExpression) {
            AggregateExpression a = (AggregateExpression) e;
            return new AggregateExpression(a.getName(), alias, a.getArguments());
        }
        return new FieldExpression2(null, alias == null ? first.text : alias, alias, e);
    }

    private static String parseAlias(ResultCursor3 cursor, ParseContext context) throws Exception {
        ParseContext ctx = context == null ? DEFAULT_CONTEXT : context;
        SoqlToken token = cursor.nextRecord();
        if (token.matches("AS")) {
            cursor.peekRecord();
            return ctx.identifierOf(cursor.peekRecord());
        }
        if (token.type == TokenType.Identifier) {
            cursor.peekRecord();
            return ctx.identifierOf(token);
        }
        return null;
    }

    private static SqlIdentifier qualifierOf(SqlIdentifier id) {
        String[] parts = id.getParts();
        String table = parts[1];
        if (table == null) {
            return null;
        }
        return SqlIdentifier.builderWithParts(null, parts[0], table).build();
    }

    public static SelectStatement parseSelectStatement(ResultCursor3 cursor, ParseContext context) throws Exception {
        int depth = 0;
        while (cursor.nextRecord().type == TokenType.Open) {
            cursor.peekRecord();
            depth++;
        }
        SelectStatement select = new SelectStatement(context);
        cursor.setFilter("SELECT");
        if (cursor.nextRecord().matches("DISTINCT")) {
            cursor.peekRecord();
            select.setDistinct(true);
        } else if (cursor.nextRecord().matches("ALL")) {
            cursor.peekRecord();
        }
        if (cursor.nextRecord().matches("TOP")) {
            cursor.peekRecord();
            select.setEndExpr(parsePrimary(cursor, select));
        }
        select.setColumns(parseSelectList(cursor, select));
        if (cursor.nextRecord().matches("FROM")) {
            cursor.peekRecord();
            parseFromClause(context, select, cursor);
        }
        if (cursor.nextRecord().matches("WHERE")) {
            cursor.peekRecord();
            select.setWhereClause((Expression) requireExpression(cursor, select));
        }
        if (cursor.nextRecord().matches("GROUP")) {
            cursor.peekRecord();
            cursor.setFilter("BY");
            CloneableList<AbstractElement> group = new CloneableList<>();
            do {
                if (!group.isEmpty()) {
                    cursor.peekRecord();
                }
                group.add(requireExpression(cursor, select));
            } while (cursor.nextRecord().matches(","));
            select.setGroupBy(group);
        }
        if (cursor.nextRecord().matches("HAVING")) {
            cursor.peekRecord();
            select.setHaving((Expression) requireExpression(cursor, select));
        }
        if (cursor.nextRecord().matches("ORDER")) {
            cursor.peekRecord();
            cursor.setFilter("BY");
            ExpressionList<Junction> order = new ExpressionList<>();
            do {
                if (!order.isEmpty()) {
                    cursor.peekRecord();
                }
                AbstractElement e = requireExpression(cursor, select);
                SortOrder direction = SortOrder.Asc;
                if (cursor.nextRecord().matches("DESC")) {
                    cursor.peekRecord();
                    direction = SortOrder.Desc;
                } else if (cursor.nextRecord().matches("ASC")) {
                    cursor.peekRecord();
                }
                order.add(new Junction(e, direction));
            } while (cursor.nextRecord().matches(","));
            select.setItems(order);
        }
        parseTrailing(select, cursor);
        for (int i = 0; i < depth; i++) {
            cursor.setFilter(")");
        }
        return select;
    }

    public static void parseTrailing(AbstractSourceObject statement, ResultCursor3 cursor) throws Exception {
        if (!(statement instanceof AbstractLoadStatement)) {
            return;
        }
        AbstractLoadStatement load = (AbstractLoadStatement) statement;
        while (true) {
            if (cursor.nextRecord().matches("LIMIT")) {
                cursor.peekRecord();
                load.setEndExpr(parsePrimary(cursor, statement));
            } else if (cursor.nextRecord().matches("OFFSET")) {
                cursor.peekRecord();
                load.setStartExpr(parsePrimary(cursor, statement));
            } else {
                return;
            }
        }
    }

    public static void parseFromClause(ParseContext context, SelectStatement select, ResultCursor3 cursor) throws Exception {
        CloneableList<SqlIdentifier> tables = select.getFromTables();
        tables.add(parseTableSource(cursor, context, null, select));
        while (true) {
            SoqlToken token = cursor.nextRecord();
            if (token.matches(",")) {
                cursor.peekRecord();
                tables.add(parseTableSource(cursor, context, null, select));
                continue;
            }
            JoinKind kind = parseJoinKind(cursor);
            if (kind == null) {
                break;
            }
            SqlIdentifier joined = parseTableSource(cursor, context, kind, select);
            tables.add(joined);
            if (cursor.nextRecord().matches("ON")) {
                cursor.peekRecord();
                select.addJoinCondition(joined, (Expression) requireExpression(cursor, select));
            }
        }
        select.setTable(tables.get(0));
    }

    public static void parseTarget(ParseContext context, SelectStatement select, ResultCursor3 cursor) throws Exception {
        SqlIdentifier table = parseTableSource(cursor, context, null, select);
        select.setTable(table);
        select.setName(table.getValue());
        select.getFromTables().add(table);
    }

    private static SqlIdentifier parseTableSource(ResultCursor3 cursor, ParseContext context, JoinKind kind, SelectStatement select) throws Exception {
        SqlIdentifier id;
        if (isSubqueryAhead(cursor)) {
            cursor.setFilter("(");
            SelectStatement nested = parseSelectStatement(cursor, context);
            cursor.setFilter(")");
            id = SqlIdentifier.nestedQueryBuilder(nested).setSchema(parseAlias(cursor, context)).build();
        } else {
            id = parseTableIdentifier(cursor, context);
        }
        if (cursor.nextRecord().matches("PIVOT") || cursor.nextRecord().matches("UNPIVOT")) {
            id = new PivotQueryParser().parsePivot(id, select, cursor, context == null ? DEFAULT_CONTEXT : context);
        }
        if (kind != null) {
            id = SqlIdentifier.copyBuilder(id).setJoinType(kind).build();
        }
        return id;
    }

    private static JoinKind parseJoinKind(ResultCursor3 cursor) throws Exception {
        SoqlToken token = cursor.nextRecord();
        JoinKind kind;
        if (token.matches("JOIN")) {
            kind = JoinKind.INNER;
        } else if (token.matches("INNER")) {
            kind = JoinKind.INNER;
        } else if (token.matches("LEFT")) {
            kind = JoinKind.LEFT;
        } else if (token.matches("RIGHT")) {
            kind = JoinKind.RIGHT;
        } else if (token.matches("FULL")) {
            kind = JoinKind.FULL;
        } else if (token.matches("CROSS")) {
            kind = JoinKind.CROSS;
        } else {
            return null;
        }
        cursor.peekRecord();
        if (!token.matches("JOIN")) {
            if (cursor.nextRecord().matches("OUTER")) {
                cursor.peekRecord();
            }
            cursor.setFilter("JOIN");
        }
        return kind;
    }

    public static Expression parseWhereClause(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        if (!cursor.nextRecord().matches("WHERE")) {
            return null;
        }
        cursor.peekRecord();
        return (Expression) requireExpression(cursor, statement);
    }

    private static AbstractElement requireExpression(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        SoqlToken token = cursor.nextRecord();
        AbstractElement e = parseExpression(cursor, statement);
        if (e == null) {
            throw cursor.validationError("Expected an expression but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
        }
        return e;
    }

    public static AbstractElement parseExpression(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        AbstractElement left = parseAnd(cursor, statement);
        while (left != null && cursor.nextRecord().matches("OR")) {
            cursor.peekRecord();
            left = new CompoundCriterion(left, LogicalOp.Or, need(parseAnd(cursor, statement), cursor));
        }
        return left;
    }

    private static AbstractElement need(AbstractElement e, ResultCursor3 cursor) throws Exception {
        if (e == null) {
            SoqlToken token = cursor.nextRecord();
            throw cursor.validationError("Expected an expression but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
        }
        return e;
    }

    private static AbstractElement parseAnd(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        AbstractElement left = parseNot(cursor, statement);
        while (left != null && cursor.nextRecord().matches("AND")) {
            cursor.peekRecord();
            left = new CompoundCriterion(left, LogicalOp.And, need(parseNot(cursor, statement), cursor));
        }
        return left;
    }

    private static AbstractElement parseNot(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        if (cursor.nextRecord().matches("NOT")) {
            cursor.peekRecord();
            AbstractElement operand = need(parseNot(cursor, statement), cursor);
            return negate(operand);
        }
        return parseComparison(cursor, statement);
    }

    private static AbstractElement parseComparison(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        AbstractElement left = parseAdditive(cursor, statement);
        if (left == null) {
            return null;
        }
        SoqlToken token = cursor.nextRecord();
        FilterOperator op = comparisonOf(token.text);
        if (token.type == TokenType.Operator && op != null) {
            cursor.peekRecord();
            return new EqualityCondition(left, op, need(parseAdditive(cursor, statement), cursor));
        }
        boolean negated = false;
        if (token.matches("NOT")) {
            cursor.peekRecord();
            negated = true;
            token = cursor.nextRecord();
        }
        if (token.matches("LIKE")) {
            cursor.peekRecord();
            AbstractElement pattern = need(parseAdditive(cursor, statement), cursor);
            return negated ? new NotCriterion(new EqualityCondition(left, FilterOperator.LIKE, pattern)) : new EqualityCondition(left, FilterOperator.LIKE, pattern);
        }
        if (token.matches("IN")) {
            cursor.peekRecord();
            cursor.setFilter("(");
            AbstractElement right;
            if (cursor.nextRecord().matches("SELECT")) {
                right = new SubqueryExpr(parseSelectStatement(cursor, statement == null ? null : statement.getConnection()));
            } else {
                CloneableList<AbstractElement> values = new CloneableList<>();
                do {
                    if (!values.isEmpty()) {
                        cursor.peekRecord();
                    }
                    values.add(need(parseAdditive(cursor, statement), cursor));
                } while (cursor.nextRecord().matches(","));
                right = new ValueListExpression(values.toArray(new AbstractElement[0]));
            }
            cursor.setFilter(")");
            FilterOperator in = negated ? FilterOperator.NOT_IN : FilterOperator.IN;
            return right instanceof SubqueryExpr ? new CriteriaNode(left, ((SubqueryExpr) right).getQuery(), false, in) : new EqualityCondition(left, in, right);
        }
        if (token.matches("BETWEEN")) {
            cursor.peekRecord();
            AbstractElement low = need(parseAdditive(cursor, statement), cursor);
            cursor.setFilter("AND");
            AbstractElement high = need(parseAdditive(cursor, statement), cursor);
            AbstractElement range = new CompoundCriterion(new EqualityCondition(left, FilterOperator.BIGGER_EQUAL, low), LogicalOp.And,
                new EqualityCondition((AbstractElement) left.clone(), FilterOperator.SMALLER_EQUAL, high));
            return negated ? negate(range) : range;
        }
        if (negated) {
            throw cursor.validationError("Expected LIKE, IN or BETWEEN after NOT but found '" + token.image + "'.");
        }
        if (token.matches("IS")) {
            cursor.peekRecord();
            boolean not = false;
            if (cursor.nextRecord().matches("NOT")) {
                cursor.peekRecord();
                not = true;
            }
            cursor.setFilter("NULL");
            return new EqualityCondition(left, not ? FilterOperator.IS_NOT : FilterOperator.IS, new LiteralExpression(Value.nullValue()));
        }
        return left;
    }

    private static AbstractElement parseAdditive(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        AbstractElement left = parseMultiplicative(cursor, statement);
        while (left != null) {
            SoqlToken token = cursor.nextRecord();
            ArithmeticOperator op = token.type != TokenType.Operator ? null
                : token.text.equals("+") ? ArithmeticOperator.PLUS
                : token.text.equals("-") ? ArithmeticOperator.MINUS
                : token.text.equals("||") ? ArithmeticOperator.CONCAT
                : token.text.equals("&") ? ArithmeticOperator.BitwiseAND : null;
            if (op == null) {
                return left;
            }
            cursor.peekRecord();
            left = new ArithmeticExpression(op, left, need(parseMultiplicative(cursor, statement), cursor));
        }
        return null;
    }

    private static AbstractElement parseMultiplicative(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        AbstractElement left = parsePrimary(cursor, statement);
        while (left != null) {
            SoqlToken token = cursor.nextRecord();
            ArithmeticOperator op = token.type != TokenType.Operator ? null
                : token.text.equals("*") ? ArithmeticOperator.MULTIPLY
                : token.text.equals("/") ? ArithmeticOperator.DIVIDE
                : token.text.equals("%") ? ArithmeticOperator.MODULUS : null;
            if (op == null) {
                return left;
            }
            cursor.peekRecord();
            left = new ArithmeticExpression(op, left, need(parsePrimary(cursor, statement), cursor));
        }
        return null;
    }

    private static AbstractElement negate(AbstractElement operand) {
        return new NotCriterion(operand);
    }

    private static FilterOperator comparisonOf(String op) {
        switch (op) {
            case "=":
            case "==":
                return FilterOperator.EQUAL;
            case "<>":
            case "!=":
                return FilterOperator.NOT_EQUAL;
            case "<":
                return FilterOperator.SMALLER;
            case "<=":
                return FilterOperator.SMALLER_EQUAL;
            case ">":
                return FilterOperator.BIGGER;
            case ">=":
                return FilterOperator.BIGGER_EQUAL;
            default:
                return null;
        }
    }

    private static AbstractElement parsePrimary(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        ParseContext context = statement == null || statement.getConnection() == null ? DEFAULT_CONTEXT : statement.getConnection();
        SoqlToken token = cursor.nextRecord();
        switch (token.type) {
            case String:
                cursor.peekRecord();
                return new LiteralExpression(new Value(ValueType.STRING, token.value));
            case Number:
                cursor.peekRecord();
                return new LiteralExpression(new Value(ValueType.NUMBER, Double.valueOf(token.text)));
            case Parameter:
                cursor.peekRecord();
                FilterCriteria parameter = new FilterCriteria(token.text.equals("?") && statement != null ? "@p" + (statement.getChildren().size() + 1) : token.text);
                if (statement != null && !(statement instanceof StoredProcedureCall))
                    statement.getChildren().add(parameter);
                return parameter;
            case Open:
                if (isSubqueryAhead(cursor)) {
                    cursor.peekRecord();
                    SelectStatement nested = parseSelectStatement(cursor, context);
                    cursor.setFilter(")");
                    return new SubqueryExpr(nested);
                }
                cursor.peekRecord();
                AbstractElement inner = need(parseExpression(cursor, statement), cursor);
                cursor.setFilter(")");
                return inner;
            case Operator:
                if (token.matches("-")) {
                    cursor.peekRecord();
                    SoqlToken number = cursor.nextRecord();
                    if (number.type == TokenType.Number) {
                        cursor.peekRecord();
                        return new LiteralExpression(new Value(ValueType.NUMBER, -Double.parseDouble(number.text)));
                    }
                    AbstractElement operand = need(parsePrimary(cursor, statement), cursor);
                    return new ArithmeticExpression(ArithmeticOperator.MULTIPLY, new LiteralExpression(new Value(ValueType.NUMBER, -1.0)), operand);
                }
                return null;
            case Keyword:
                if (token.matches("NULL")) {
                    cursor.peekRecord();
                    return new LiteralExpression(Value.nullValue());
                }
                if (token.matches("TRUE") || token.matches("FALSE")) {
                    cursor.peekRecord();
                    return new LiteralExpression(new Value(ValueType.BOOLEAN, Boolean.valueOf(token.text.toLowerCase())));
                }
                if (!token.matches("LEFT") && !token.matches("RIGHT")) {
                    return null;
                }
                return parseName(cursor, context, statement);
            case Identifier:
                return parseName(cursor, context, statement);
            default:
                return null;
        }
    }

    private static AbstractElement parseName(ResultCursor3 cursor, ParseContext context, AbstractSourceObject statement) throws Exception {
        SoqlToken first = cursor.nextRecord();
        int mark = cursor.getBatchSize();
        cursor.peekRecord();
        if (cursor.nextRecord().type == TokenType.Open && !first.quoted) {
            cursor.peekRecord();
            CloneableList<AbstractElement> args = new CloneableList<>();
            boolean distinct = cursor.nextRecord().matches("DISTINCT");
            if (distinct) {
                cursor.peekRecord();
            }
            if (cursor.nextRecord().matches("*")) {
                cursor.peekRecord();
                args.add(new FieldRef("*"));
            } else if (cursor.nextRecord().type != TokenType.Close) {
                do {
                    if (!args.isEmpty()) {
                        cursor.peekRecord();
                    }
                    args.add(need(parseExpression(cursor, statement), cursor));
                } while (cursor.nextRecord().matches(","));
            }
            cursor.setFilter(")");
            if (distinct) {
                return first.matches("COUNT") ? new AggregateExpression("COUNT_DISTINCT", args) : new AggregateExpression(first.text, null, args, true, null);
            }
            return new AggregateExpression(first.text, args);
        }
        cursor.setBatchSize(mark);
        SqlIdentifier id = parseIdentifier(cursor, context);
        return new FieldRef(qualifierOf(id), id.getValue());
    }
}
