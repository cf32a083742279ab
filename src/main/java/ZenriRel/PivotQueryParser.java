package ZenriRel;

/**
 * Parser for the PIVOT and UNPIVOT modifiers on a query.
 * <p>
 * The IN list is made from expressions, each optionally followed by an alias,
 * or from parenthesized lists of expressions.
 */
public class PivotQueryParser {
    
    /**
     * Parses the list in front of "FOR". When the identifier parser also took
     * the FOR keyword, the text before it is parsed again.
     * 
     * @param stmt
     * @param cursor
     * @throws Exception
     */
    private static CloneableList<FieldExpression> parseForClause(SelectStatement stmt, ResultCursor3 cursor) throws Exception {
        CloneableList<FieldExpression> aliasList;
        // The start position is kept so the source text can be cut and parsed again if FOR was
        // taken as an alias.
        int startPos = cursor.getPosition();
        aliasList = IdentifierParser.parseList(cursor, stmt);
        // An empty list would make this index -1 and throw.
        String forAlias = aliasList.get(aliasList.size() - 1).getName(); // last element
        // The list parser consumed FOR as the alias of the last item. The cursor is already past
        // FOR, so the text from startPos is re-parsed without its trailing three characters. For
        // example, "a, b FOR" is re-parsed as "a, b".
        if (Strings.isEqual(forAlias, "FOR")) {
            int endPos = cursor.getPosition();
            String id = cursor.getNextLocator().substring(startPos, endPos).trim();
            id = id.substring(0, id.length() - "FOR".length());
            aliasList = IdentifierParser.parseList(new ResultCursor3(id), stmt);
        } else {
            cursor.expect("FOR");
        }
        return aliasList;
    }
    
    /**
     * Parses the list of aggregations{..}.
     * Only parses the aggregate phrase so does not collect the aliases.
     * 
     * @param cursor
     */
    private static CloneableList<FieldExpression> parseAggregateList(ResultCursor3 cursor, ParseContext context) throws Exception {
        // Each item is a single token turned into an identifier. The loop stops, without
        // consuming, at ")" or IN. Any other following token is read as the next item.
        CloneableList<FieldExpression> aggrList = new CloneableList<FieldExpression>();
        // peek for the parenthesis
        SoqlToken peek = cursor.peekRecord();
        boolean parenthesized = false;
        if (peek.matches(SoqlToken.LEFT_PAREN.text)) {
            cursor.nextRecord();
            parenthesized = true;
        }
        
        while (!cursor.atEnd()) {
            // for multi-select each select item is processed
            SoqlToken current = cursor.nextRecord();
            aggrList.add(new FieldExpression2(context.identifierOf(current)));
            SoqlToken nextToken = cursor.peekRecord();
            
            // consume , or stop at the closing bracket or IN
            if (nextToken.matches(",")) {
                cursor.nextRecord();
            } else if (nextToken.matches(SoqlToken.RIGHT_PAREN.text) || nextToken.matches("IN")) {
                break;
            }
        }
        
        // setup a modifier to end parsing of the list
        if (parenthesized)
            cursor.expect(SoqlToken.RIGHT_PAREN.text);
        return aggrList;
        
    }
    
    /**
     * When more than one item parsed in aggregate list then this is a pivot.
     * Also since there are more than one aggregate
     * the inList has a nested array for all aggregates.
     * 
     * @param stmt
     * @param cursor
     * @param nameColList
     */
    private CloneableList<AbstractElement[]> parsePivotInList(SelectStatement stmt, ResultCursor3 cursor, CloneableList<String> nameColList,
            ParseContext context) throws Exception {
        // Each entry is one expression or a parenthesized list, and each becomes its own array in
        // the result. Only the first token of each expression is kept for the default alias.
        cursor.expect("IN");
        cursor.expect(SoqlToken.LEFT_PAREN.text);
        AbstractElement expr = null;
        CloneableList<AbstractElement[]> valueList = new CloneableList<AbstractElement[]>();
        while (!cursor.atEnd()) {
            SoqlToken peek = cursor.peekRecord();
            boolean parenthesized = false;
            if (peek.matches(SoqlToken.LEFT_PAREN.text)) {
                cursor.nextRecord();
                parenthesized = true;
            }
            CloneableList<AbstractElement> values = new CloneableList<AbstractElement>();
            CloneableList<SoqlToken> tokens = new CloneableList<SoqlToken>();
            while (!cursor.atEnd()) {
                tokens.add(cursor.peekRecord());
                if ((expr = ParseContext.parseExpression(cursor, stmt)) != null) {
                    values.add(expr);
                } else {
                    throw ErrorFactory.create(new ErrorMessage(ErrorCategory.STMT, "Invalid expression."));
                }
                if (!cursor.peekRecord().matches(","))
                    break;
                cursor.nextRecord();// consume
            }
            if (parenthesized)
                cursor.expect(SoqlToken.RIGHT_PAREN.text);
            valueList.add(values.toArray(new AbstractElement[values.size()]));

            // gets alias, expecting "," and ")" to end list or alias
            String alias = "";
            SoqlToken tok = cursor.peekRecord();
            // Anything other than "," or ")" after an entry is read as its alias, with AS
            // optional.
            if (!tok.matches(",") && !tok.matches(SoqlToken.RIGHT_PAREN.text)) {
                if (tok.matches("AS")) {
                    cursor.nextRecord();
                }
                alias = context.identifierOf(cursor.nextRecord());
            } else {
                // build from field names.
                alias = joinTokens(tokens);
            }
            nameColList.add(alias);
            
            // Entries are comma separated. The first entry not followed by a comma ends the list,
            // and ")" must come next.
            if (!cursor.peekRecord().matches(","))
                break;
            cursor.nextRecord();// consume
        }
        
        // stop filtering
        cursor.expect(SoqlToken.RIGHT_PAREN.text);
        return valueList;
    }
    
    /**
     * With a single aggregate all IN values are collected into one flat array.
     * 
     * @param stmt
     * @param cursor
     * @param nameColList
     */
    private CloneableList<AbstractElement[]> parseUnpivotInList(SelectStatement stmt, ResultCursor3 cursor, CloneableList<String> nameColList,
            ParseContext context) throws Exception {
        // All expressions go into one array, so the result always holds exactly one element. There
        // is still one alias per expression.
        cursor.expect("IN");
        cursor.expect(SoqlToken.LEFT_PAREN.text);
        AbstractElement expr = null;
        CloneableList<AbstractElement[]> valueList = new CloneableList<AbstractElement[]>();
        CloneableList<AbstractElement> values = new CloneableList<AbstractElement>();
        while (!cursor.atEnd()) {
            SoqlToken current;
            current = cursor.peekRecord();
            if ((expr = ParseContext.parseExpression(cursor, stmt)) != null) {
                values.add(expr);
            } else {
                throw ErrorFactory.create(new ErrorMessage(ErrorCategory.STMT, "Invalid expression."));
            }
            // gets alias, expecting "," and ")" to end list or alias
            String alias = "";
            SoqlToken tok = cursor.peekRecord();
            if (!tok.matches(",") && !tok.matches(SoqlToken.RIGHT_PAREN.text)) {
                if (tok.matches("AS")) {
                    cursor.nextRecord();
                }
                alias = context.identifierOf(cursor.nextRecord());
            } else {
                // With no explicit alias, the text of the expression's first token is used.
                alias = current.text;
            }
            nameColList.add(alias);
            
            if (!cursor.peekRecord().matches(","))
                break;
            cursor.nextRecord();// consume
        }
        // just make into an array
        valueList.add(values.toArray(new AbstractElement[values.size()]));
        // stop filtering
        cursor.expect(SoqlToken.RIGHT_PAREN.text);
        return valueList;
    }
    
    /**
     * @param tbl
     * @param cursor
     * @return
     * @throws Exception
     */
    public SqlIdentifier parsePivot(SqlIdentifier tbl, SelectStatement stmt, ResultCursor3 cursor, ParseContext context) throws Exception {
        
        PivotMode mode;
        // determine mode
        mode = cursor.nextRecord().matches("PIVOT") ? PivotMode.PIVOT : PivotMode.UNPIVOT;
        // set up modifier
        cursor.expect(SoqlToken.LEFT_PAREN.text);
        // FOR
        // -- this 'for' is a list to support fields selected or just an alias name
        CloneableList<FieldExpression> forAlias = parseForClause(stmt, cursor);
        
        // alias list
        CloneableList<FieldExpression> aggregateList = parseAggregateList(cursor, context);
        // IN clause
        CloneableList<String> nameColList = new CloneableList<String>();
        // list of name/value two unique patterns depending on number of aggregates.
        CloneableList<AbstractElement[]> inList = null;
        
        // The IN list form depends on how many aggregates there are, not on the mode. A PIVOT with
        // one aggregate uses the flat form.
        if (aggregateList.size() > 1) {
            inList = parsePivotInList(stmt, cursor, nameColList, context);
        } else {
            inList = this.parseUnpivotInList(stmt, cursor, nameColList, context);
        }
        
        // reset modifier
        cursor.expect(SoqlToken.RIGHT_PAREN.text);
        
        String schemaName = getSourceName(tbl);
        // The next token is taken as the alias whatever it is. Alias stays null only at the end of
        // input.
        String alias = this.parseAlias(cursor, context);
        
        PivotSpec spec = new PivotSpec(mode, forAlias, aggregateList, inList, nameColList, schemaName, alias);
        
        // Wrap the new identifier around the nested query
        return SqlIdentifier.builderWithParts(tbl.getName(), tbl.getAlias(), tbl.getValue()).setSubQuery(null).setSchema(alias)
                .setParent(tbl.getParent()).setNestedQuery(tbl.getNestedQuery()).setJoinType(tbl.getJoinType())
                .setPivot(null).setTvf(spec).build();
    }
    
    /**
     * @param tbl
     * @return
     */
    protected String getSourceName(SqlIdentifier tbl) {
        // A NESTED_QUERY schema is reported as an empty source name.
        return (Strings.sameText(tbl.getSchema(), "NESTED_QUERY", true)) ? "" : tbl.getSchema();
    }
    
    /**
     * @param cursor
     * @return
     */
    protected String parseAlias(ResultCursor3 cursor, ParseContext context) throws Exception {
        String alias;
        SoqlToken tok;
        tok = cursor.peekRecord();
        alias = null;
        if (!tok.isEnd()) {
            cursor.nextRecord();
            alias = context.identifierOf(tok);
        }
        return alias;
    }
    
    /**
     * @param tokens
     * @return
     */
    protected String joinTokens(CloneableList<SoqlToken> tokens) {
        // Joins token texts with "_". For example, tokens a, b, c give "a_b_c". An empty list
        // gives "".
        StringBuilder builder = new StringBuilder();
        boolean multi = false;
        for (SoqlToken tok : tokens) {
            if (multi){
                builder.append("_");
            }
            builder.append(getTokenText(tok));
            multi = true;
        }
        return builder.toString();
    }
    
    /**
     * @param token
     * @return
     */
    protected String getTokenText(SoqlToken token) {
        return token.text;
    }
    
    static class PivotSpec extends ParsedQuery {
        
        private final CloneableList<FieldExpression> forColumns;
        private final CloneableList<FieldExpression> aggregateExprs;
        private final CloneableList<AbstractElement[]> inValues;
        private final CloneableList<String> inAliases;
        private final String alias;
        
        /**
         * @param mode
         * @param forColumns
         * @param aggregateExprs
         * @param inValues
         * @param inAliases
         * @param schemaName
         * @param alias
         */
        public PivotSpec(PivotMode mode, CloneableList<FieldExpression> forColumns, CloneableList<FieldExpression> aggregateExprs,
                CloneableList<AbstractElement[]> inValues, CloneableList<String> inAliases, String schemaName, String alias) {
            // Each of forColumns, aggregateExprs and inValues must hold at least one element, or
            // get(0) throws.
            super(mode, forColumns.get(0), aggregateExprs.get(0), inValues.get(0), schemaName);
            this.forColumns = forColumns;
            this.aggregateExprs = aggregateExprs;
            this.inValues = wrapStringLiterals(inValues);
            this.inAliases = inAliases;
            this.alias = alias;
        }
        
        /**
         * Changes the arrays in place. Bare identifiers in the IN list become string literals of
         * their field name, so IN (a, b) compares with the strings "a" and "b".
         */
        private CloneableList<AbstractElement[]> wrapStringLiterals(CloneableList<AbstractElement[]> inValues2) {
            for (int i = 0; i < inValues2.size(); i++) {
                AbstractElement[] pairs = inValues2.get(i);
                if (pairs != null) {
                    for (int j = 0; j < pairs.length; j++) {
                        // wrap the string alias with literal expression
                        if (pairs[j] instanceof FieldExpression2) {
                            pairs[j] = new LiteralExpression(new TypedValue(FieldRef.STRING, ((FieldExpression2) pairs[j]).getFieldName()));
                        }
                    }
                }
                
            }
            return inValues2;
        }
        
    }
    
}
