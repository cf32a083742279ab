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
        int mark = cursor.getPosition();
        try {
            while (cursor.peekRecord().type == TokenType.Open) {
                cursor.nextRecord();
            }
            return cursor.peekRecord().matches("SELECT");
        } finally {
            cursor.setPosition(mark);
        }
    }

    public static SqlIdentifier parseIdentifier(ResultCursor3 cursor, ParseContext context) throws Exception {
        ParseContext ctx = context == null ? DEFAULT_CONTEXT : context;
        String[] names = new String[3];
        int count = 0;
        while (true) {
            SoqlToken token = cursor.peekRecord();
            if (token.type != TokenType.Identifier && token.type != TokenType.Keyword && !token.matches("*")) {
                throw cursor.validationError("Expected an identifier but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
            }
            cursor.nextRecord();
            if (count == 3) {
                names[0] = names[1];
                names[1] = names[2];
                count = 2;
            }
            names[count++] = ctx.identifierOf(token);
            if (cursor.peekRecord().type != TokenType.Dot) {
                break;
            }
            cursor.nextRecord();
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
            SoqlToken token = cursor.peekRecord();
            if (token.type != TokenType.Identifier && token.type != TokenType.Keyword) {
                throw cursor.validationError("Expected an identifier but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
            }
            cursor.nextRecord();
            names.add(DEFAULT_CONTEXT.identifierOf(token));
            if (cursor.peekRecord().type != TokenType.Dot) {
                return names.toArray(new String[0]);
            }
            cursor.nextRecord();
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
        if (!cursor.peekRecord().matches("OUTPUT") && !cursor.peekRecord().matches("RETURNING")) {
            return new Projection(columns);
        }
        cursor.nextRecord();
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
            int mark = cursor.getPosition();
            SoqlToken token = cursor.nextRecord();
            if ((token.type == TokenType.Identifier || token.type == TokenType.Parameter || token.type == TokenType.Keyword) && cursor.peekRecord().isText("=")) {
                cursor.nextRecord();
                name = token.type == TokenType.Parameter ? token.text : DEFAULT_CONTEXT.identifierOf(token);
            } else {
                cursor.setPosition(mark);
            }
            AbstractElement value = need(parseExpression(cursor, statement), cursor);
            if (value instanceof LiteralExpression && !((LiteralExpression) value).isParameter()) {
                value = new FilterCriteria(value.getNode());
            }
            arguments.add(new FieldExpression2(name, value));
            if (!cursor.peekRecord().matches(",")) {
                return arguments;
            }
            cursor.nextRecord();
        }
    }

    public static CloneableList<FieldExpression> parseColumnList(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        CloneableList<FieldExpression> columns = new CloneableList<>();
        boolean parenthesized = cursor.peekRecord().type == TokenType.Open;
        if (parenthesized) {
            cursor.nextRecord();
        }
        while (true) {
            SqlIdentifier id = parseIdentifier(cursor, statement == null ? null : statement.getConnection());
            columns.add(new FieldRef(qualifierOf(id), id.getValue()));
            if (!cursor.peekRecord().matches(",")) {
                break;
            }
            cursor.nextRecord();
        }
        return columns;
    }

    public static CloneableList<FieldExpression> parseList(ResultCursor3 cursor, SelectStatement statement) throws Exception {
        return parseSelectList(cursor, statement);
    }

    public static CloneableList<FieldExpression> parseSelectList(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        CloneableList<FieldExpression> columns = new CloneableList<>();
        while (true) {
            SoqlToken token = cursor.peekRecord();
            FieldExpression column;
            if (token.matches("*")) {
                cursor.nextRecord();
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
            if (!cursor.peekRecord().matches(",")) {
                return columns;
            }
            cursor.nextRecord();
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
        SoqlToken token = cursor.peekRecord();
        if (token.matches("AS")) {
            cursor.nextRecord();
            return ctx.identifierOf(cursor.nextRecord());
        }
        if (token.type == TokenType.Identifier) {
            cursor.nextRecord();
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
        while (cursor.peekRecord().type == TokenType.Open) {
            cursor.nextRecord();
            depth++;
        }
        SelectStatement select = new SelectStatement(context);
        cursor.expect("SELECT");
        if (cursor.peekRecord().matches("DISTINCT")) {
            cursor.nextRecord();
            select.setDistinct(true);
        } else if (cursor.peekRecord().matches("ALL")) {
            cursor.nextRecord();
        }
        if (cursor.peekRecord().matches("TOP")) {
            cursor.nextRecord();
            select.setEndExpr(parsePrimary(cursor, select));
        }
        select.setColumns(parseSelectList(cursor, select));
        if (cursor.peekRecord().matches("FROM")) {
            cursor.nextRecord();
            parseFromClause(context, select, cursor);
        }
        if (cursor.peekRecord().matches("WHERE")) {
            cursor.nextRecord();
            select.setWhereClause((Expression) requireExpression(cursor, select));
        }
        if (cursor.peekRecord().matches("GROUP")) {
            cursor.nextRecord();
            cursor.expect("BY");
            CloneableList<AbstractElement> group = new CloneableList<>();
            do {
                if (!group.isEmpty()) {
                    cursor.nextRecord();
                }
                group.add(requireExpression(cursor, select));
            } while (cursor.peekRecord().matches(","));
            select.setGroupBy(group);
        }
        if (cursor.peekRecord().matches("HAVING")) {
            cursor.nextRecord();
            select.setHaving((Expression) requireExpression(cursor, select));
        }
        if (cursor.peekRecord().matches("ORDER")) {
            cursor.nextRecord();
            cursor.expect("BY");
            ExpressionList<Junction> order = new ExpressionList<>();
            do {
                if (!order.isEmpty()) {
                    cursor.nextRecord();
                }
                AbstractElement e = requireExpression(cursor, select);
                SortOrder direction = SortOrder.Asc;
                if (cursor.peekRecord().matches("DESC")) {
                    cursor.nextRecord();
                    direction = SortOrder.Desc;
                } else if (cursor.peekRecord().matches("ASC")) {
                    cursor.nextRecord();
                }
                order.add(new Junction(e, direction));
            } while (cursor.peekRecord().matches(","));
            select.setItems(order);
        }
        parseTrailing(select, cursor);
        for (int i = 0; i < depth; i++) {
            cursor.expect(")");
        }
        return select;
    }

    public static void parseTrailing(AbstractSourceObject statement, ResultCursor3 cursor) throws Exception {
        if (!(statement instanceof AbstractLoadStatement)) {
            return;
        }
        AbstractLoadStatement load = (AbstractLoadStatement) statement;
        while (true) {
            if (cursor.peekRecord().matches("LIMIT")) {
                cursor.nextRecord();
                load.setEndExpr(parsePrimary(cursor, statement));
            } else if (cursor.peekRecord().matches("OFFSET")) {
                cursor.nextRecord();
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
            SoqlToken token = cursor.peekRecord();
            if (token.matches(",")) {
                cursor.nextRecord();
                tables.add(parseTableSource(cursor, context, null, select));
                continue;
            }
            JoinKind kind = parseJoinKind(cursor);
            if (kind == null) {
                break;
            }
            SqlIdentifier joined = parseTableSource(cursor, context, kind, select);
            tables.add(joined);
            if (cursor.peekRecord().matches("ON")) {
                cursor.nextRecord();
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
            cursor.expect("(");
            SelectStatement nested = parseSelectStatement(cursor, context);
            cursor.expect(")");
            id = SqlIdentifier.nestedQueryBuilder(nested).setSchema(parseAlias(cursor, context)).build();
        } else {
            id = parseTableIdentifier(cursor, context);
        }
        if (cursor.peekRecord().matches("PIVOT") || cursor.peekRecord().matches("UNPIVOT")) {
            id = new PivotQueryParser().parsePivot(id, select, cursor, context == null ? DEFAULT_CONTEXT : context);
        }
        if (kind != null) {
            id = SqlIdentifier.copyBuilder(id).setJoinType(kind).build();
        }
        return id;
    }

    private static JoinKind parseJoinKind(ResultCursor3 cursor) throws Exception {
        SoqlToken token = cursor.peekRecord();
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
        cursor.nextRecord();
        if (!token.matches("JOIN")) {
            if (cursor.peekRecord().matches("OUTER")) {
                cursor.nextRecord();
            }
            cursor.expect("JOIN");
        }
        return kind;
    }

    public static Expression parseWhereClause(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        if (!cursor.peekRecord().matches("WHERE")) {
            return null;
        }
        cursor.nextRecord();
        return (Expression) requireExpression(cursor, statement);
    }

    private static AbstractElement requireExpression(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        SoqlToken token = cursor.peekRecord();
        AbstractElement e = parseExpression(cursor, statement);
        if (e == null) {
            throw cursor.validationError("Expected an expression but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
        }
        return e;
    }

    public static AbstractElement parseExpression(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        AbstractElement left = parseAnd(cursor, statement);
        while (left != null && cursor.peekRecord().matches("OR")) {
            cursor.nextRecord();
            left = new CompoundCriterion(left, LogicalOp.Or, need(parseAnd(cursor, statement), cursor));
        }
        return left;
    }

    private static AbstractElement need(AbstractElement e, ResultCursor3 cursor) throws Exception {
        if (e == null) {
            SoqlToken token = cursor.peekRecord();
            throw cursor.validationError("Expected an expression but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
        }
        return e;
    }

    private static AbstractElement parseAnd(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        AbstractElement left = parseNot(cursor, statement);
        while (left != null && cursor.peekRecord().matches("AND")) {
            cursor.nextRecord();
            left = new CompoundCriterion(left, LogicalOp.And, need(parseNot(cursor, statement), cursor));
        }
        return left;
    }

    private static AbstractElement parseNot(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        if (cursor.peekRecord().matches("NOT")) {
            cursor.nextRecord();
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
        SoqlToken token = cursor.peekRecord();
        FilterOperator op = comparisonOf(token.text);
        if (token.type == TokenType.Operator && op != null) {
            cursor.nextRecord();
            return new EqualityCondition(left, op, need(parseAdditive(cursor, statement), cursor));
        }
        boolean negated = false;
        if (token.matches("NOT")) {
            cursor.nextRecord();
            negated = true;
            token = cursor.peekRecord();
        }
        if (token.matches("LIKE")) {
            cursor.nextRecord();
            AbstractElement pattern = need(parseAdditive(cursor, statement), cursor);
            return negated ? new NotCriterion(new EqualityCondition(left, FilterOperator.LIKE, pattern)) : new EqualityCondition(left, FilterOperator.LIKE, pattern);
        }
        if (token.matches("IN")) {
            cursor.nextRecord();
            cursor.expect("(");
            AbstractElement right;
            if (cursor.peekRecord().matches("SELECT")) {
                right = new SubqueryExpr(parseSelectStatement(cursor, statement == null ? null : statement.getConnection()));
            } else {
                CloneableList<AbstractElement> values = new CloneableList<>();
                do {
                    if (!values.isEmpty()) {
                        cursor.nextRecord();
                    }
                    values.add(need(parseAdditive(cursor, statement), cursor));
                } while (cursor.peekRecord().matches(","));
                right = new ValueListExpression(values.toArray(new AbstractElement[0]));
            }
            cursor.expect(")");
            FilterOperator in = negated ? FilterOperator.NOT_IN : FilterOperator.IN;
            return right instanceof SubqueryExpr ? new CriteriaNode(left, ((SubqueryExpr) right).getQuery(), false, in) : new EqualityCondition(left, in, right);
        }
        if (token.matches("BETWEEN")) {
            cursor.nextRecord();
            AbstractElement low = need(parseAdditive(cursor, statement), cursor);
            cursor.expect("AND");
            AbstractElement high = need(parseAdditive(cursor, statement), cursor);
            AbstractElement range = new CompoundCriterion(new EqualityCondition(left, FilterOperator.BIGGER_EQUAL, low), LogicalOp.And,
                new EqualityCondition((AbstractElement) left.clone(), FilterOperator.SMALLER_EQUAL, high));
            return negated ? negate(range) : range;
        }
        if (negated) {
            throw cursor.validationError("Expected LIKE, IN or BETWEEN after NOT but found '" + token.image + "'.");
        }
        if (token.matches("IS")) {
            cursor.nextRecord();
            boolean not = false;
            if (cursor.peekRecord().matches("NOT")) {
                cursor.nextRecord();
                not = true;
            }
            cursor.expect("NULL");
            return new EqualityCondition(left, not ? FilterOperator.IS_NOT : FilterOperator.IS, new LiteralExpression(Value.nullValue()));
        }
        return left;
    }

    private static AbstractElement parseAdditive(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        AbstractElement left = parseMultiplicative(cursor, statement);
        while (left != null) {
            SoqlToken token = cursor.peekRecord();
            ArithmeticOperator op = token.type != TokenType.Operator ? null
                : token.text.equals("+") ? ArithmeticOperator.PLUS
                : token.text.equals("-") ? ArithmeticOperator.MINUS
                : token.text.equals("||") ? ArithmeticOperator.CONCAT
                : token.text.equals("&") ? ArithmeticOperator.BitwiseAND : null;
            if (op == null) {
                return left;
            }
            cursor.nextRecord();
            left = new ArithmeticExpression(op, left, need(parseMultiplicative(cursor, statement), cursor));
        }
        return null;
    }

    private static AbstractElement parseMultiplicative(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        AbstractElement left = parsePrimary(cursor, statement);
        while (left != null) {
            SoqlToken token = cursor.peekRecord();
            ArithmeticOperator op = token.type != TokenType.Operator ? null
                : token.text.equals("*") ? ArithmeticOperator.MULTIPLY
                : token.text.equals("/") ? ArithmeticOperator.DIVIDE
                : token.text.equals("%") ? ArithmeticOperator.MODULUS : null;
            if (op == null) {
                return left;
            }
            cursor.nextRecord();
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
        SoqlToken token = cursor.peekRecord();
        switch (token.type) {
            case String:
                cursor.nextRecord();
                return new LiteralExpression(new Value(ValueType.STRING, token.value));
            case Number:
                cursor.nextRecord();
                return new LiteralExpression(new Value(ValueType.NUMBER, Double.valueOf(token.text)));
            case Parameter:
                cursor.nextRecord();
                FilterCriteria parameter = new FilterCriteria(token.text.equals("?") && statement != null ? "@p" + (statement.getChildren().size() + 1) : token.text);
                if (statement != null && !(statement instanceof StoredProcedureCall))
                    statement.getChildren().add(parameter);
                return parameter;
            case Open:
                if (isSubqueryAhead(cursor)) {
                    cursor.nextRecord();
                    SelectStatement nested = parseSelectStatement(cursor, context);
                    cursor.expect(")");
                    return new SubqueryExpr(nested);
                }
                cursor.nextRecord();
                AbstractElement inner = need(parseExpression(cursor, statement), cursor);
                cursor.expect(")");
                return inner;
            case Operator:
                if (token.matches("-")) {
                    cursor.nextRecord();
                    SoqlToken number = cursor.peekRecord();
                    if (number.type == TokenType.Number) {
                        cursor.nextRecord();
                        return new LiteralExpression(new Value(ValueType.NUMBER, -Double.parseDouble(number.text)));
                    }
                    AbstractElement operand = need(parsePrimary(cursor, statement), cursor);
                    return new ArithmeticExpression(ArithmeticOperator.MULTIPLY, new LiteralExpression(new Value(ValueType.NUMBER, -1.0)), operand);
                }
                return null;
            case Keyword:
                if (token.matches("NULL")) {
                    cursor.nextRecord();
                    return new LiteralExpression(Value.nullValue());
                }
                if (token.matches("TRUE") || token.matches("FALSE")) {
                    cursor.nextRecord();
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
        SoqlToken first = cursor.peekRecord();
        int mark = cursor.getPosition();
        cursor.nextRecord();
        if (cursor.peekRecord().type == TokenType.Open && !first.quoted) {
            cursor.nextRecord();
            CloneableList<AbstractElement> args = new CloneableList<>();
            boolean distinct = cursor.peekRecord().matches("DISTINCT");
            if (distinct) {
                cursor.nextRecord();
            }
            if (cursor.peekRecord().matches("*")) {
                cursor.nextRecord();
                args.add(new FieldRef("*"));
            } else if (cursor.peekRecord().type != TokenType.Close) {
                do {
                    if (!args.isEmpty()) {
                        cursor.nextRecord();
                    }
                    args.add(need(parseExpression(cursor, statement), cursor));
                } while (cursor.peekRecord().matches(","));
            }
            cursor.expect(")");
            if (distinct) {
                return first.matches("COUNT") ? new AggregateExpression("COUNT_DISTINCT", args) : new AggregateExpression(first.text, null, args, true, null);
            }
            return new AggregateExpression(first.text, args);
        }
        cursor.setPosition(mark);
        SqlIdentifier id = parseIdentifier(cursor, context);
        return new FieldRef(qualifierOf(id), id.getValue());
    }
}
