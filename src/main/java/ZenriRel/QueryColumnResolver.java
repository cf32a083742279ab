/*
 * Checks that column references in a SELECT can be found among its FROM tables, and throws an
 * "Unknown column" error when one cannot. resolve first runs two TableRefCollector visitors over
 * each FROM table. Both collectors are built on visitedItems, which resolveNamedColumn later
 * reads. resolve then walks the select list, WHERE, GROUP BY, HAVING and ORDER BY, descending
 * through aggregates, operators and conditions down to named columns. Because visitedItems is
 * instance state and is cleared per call, one resolve must finish before another starts on the
 * same object.
 */
package ZenriRel;

final class QueryColumnResolver
implements Visitor
{
	/**
	 * Shared by both collectors and read by resolveNamedColumn; cleared at the start of each
	 * resolve.
	 */
	private final CloneableList<SqlIdentifier>	visitedItems	= new CloneableList<SqlIdentifier>();
	private final TableRefCollector					columnVisitor;
	private final TableRefCollector					groupVisitor;

	public QueryColumnResolver()
	throws Exception
	{
		this.columnVisitor = new TableRefCollector(visitedItems, new JoinRewriter());
		this.groupVisitor = new TableRefCollector(this.visitedItems, new TableRewriter());
	}

	@Override
	public void resolve(Statement2 statement)
	throws ParseException
	{
		// Statements other than SELECT pass with no checks.
		if(!(statement instanceof SelectStatement)) return;

		SelectStatement parsed = (SelectStatement) statement;
		CloneableList<SqlIdentifier> fromClause = parsed.getTables();

		// Clearing first stops tables from an earlier statement from satisfying this statement's
		// columns.
		this.visitedItems.clear();

		for(SqlIdentifier table : fromClause)
		{
			try
			{
				table.accept(this.columnVisitor);
				table.accept(this.groupVisitor);
			}
			catch(Exception ex)
			{
				// Any visitor failure is rethrown as a parse error that carries only the message
				// text.
				throw MessageFormatter.error(Strings.messageOf(ex));
			}
		}

		for(FieldExpression select : parsed.getColumns())
		{
			this.resolveColumnRef(select, ColumnRole.COLUMNS, parsed.getColumns());
		}

		// WHERE and HAVING use the CRITERIA role, so unqualified names there cannot fall back to
		// select-list aliases the way GROUP BY and ORDER BY names can.
		if(parsed.getWhere() != null) this.resolveExpression(parsed.getWhere(), ColumnRole.CRITERIA, parsed.getColumns());

		if(parsed.getGroupBy() != null)
		{
			for(final AbstractElement f : parsed.getGroupBy())
			{
				// GROUP BY elements that are not field expressions are skipped without a check.
				if(f instanceof FieldExpression)
				{
					this.resolveColumnRef((FieldExpression) f, ColumnRole.GROUPBY, parsed.getColumns());
				}
			}
		}

		if(parsed.getHaving() != null) this.resolveExpression(parsed.getHaving(), ColumnRole.CRITERIA, parsed.getColumns());

		if(parsed.getOrderBy() != null)
		{
			for(final Junction orderBy : parsed.getOrderBy())
			{
				// ORDER BY items whose expression is not a FieldExpression are not checked.
				if(orderBy.getExpression() instanceof FieldExpression) this.resolveColumnRef((FieldExpression) orderBy.getExpression(), ColumnRole.ORDERBY, parsed.getColumns());
			}
		}
	}

	private void resolveColumnRef(FieldExpression column, ColumnRole role, CloneableList<FieldExpression> result)
	throws ParseException
	{
		// Aggregates are checked through their arguments and operator columns through both sides.
		// WhereExpression columns need no check. FieldExpression2 columns are looked up by name.
		if(column instanceof AggregateExpression)
		{
			final AggregateExpression aggregate = (AggregateExpression) column;

			for(final AbstractElement argument : aggregate.getArguments()) this.resolveExpression(argument, role, result);
		}
		else if(column instanceof OperatorColumn)
		{
			final OperatorColumn operator = (OperatorColumn) column;
			this.resolveExpression(operator.getLeft(), role, result);
			this.resolveExpression(operator.getRight(), role, result);
		}
		else if(column instanceof WhereExpression)
		{
			return;
		}
		else if(column instanceof FieldExpression2)
		{
			this.resolveNamedColumn((FieldExpression2) column, role, result);
		}
		// Ignore all other column expressions
	}

	private void resolveExpression(AbstractElement expression, ColumnRole role, CloneableList<FieldExpression> result)
	throws ParseException
	{
		// Descends into compound criteria, equality conditions and arithmetic expressions. Any
		// other element ends the descent without an error.
		if(expression instanceof FieldExpression) this.resolveColumnRef((FieldExpression) expression, role, result);
		else if(expression instanceof Expression)
		{
			if(expression instanceof CompoundCriterion)
			{
				this.resolveExpression(((CompoundCriterion) expression).getLeft(), role, result);
				this.resolveExpression(((CompoundCriterion) expression).getRight(), role, result);
			}
			else if(expression instanceof EqualityCondition)
			{
				this.resolveExpression(((EqualityCondition) expression).getLeft(), role, result);
				this.resolveExpression(((EqualityCondition) expression).getRight(), role, result);
			}
		}
		else if(expression instanceof ArithmeticExpression)
		{
			final ArithmeticExpression operator = (ArithmeticExpression) expression;
			this.resolveExpression(operator.getLeft(), role, result);
			this.resolveExpression(operator.getRight(), role, result);
		}

	}

	/**
	 * A qualifier narrows visitedItems to tables whose schema value matches it. Each candidate
	 * with a nested query is then searched by alias, then by column name, and the first hit ends
	 * the search. Unqualified GROUP BY and ORDER BY names may also match a select-list alias.
	 * Anything left over throws.
	 */
	private void resolveNamedColumn(FieldExpression2 column, ColumnRole role, CloneableList<FieldExpression> result)
	throws ParseException
	{
		CloneableList<SqlIdentifier> matches = new CloneableList<SqlIdentifier>();

		// give up when any visited table is virtual
		for(SqlIdentifier element : this.visitedItems) if(element.isVirtual()) return;

		// Match against tables if a table name was present
		if(column.getQualifier() != null)
		{
			ElementFilter.filter(this.visitedItems, matches, new TableNameMatcher(column.getQualifier().getName()));
		}
		else matches = this.visitedItems;

		CloneableList<FieldExpression> derived = new CloneableList<FieldExpression>();
		for(SqlIdentifier candidate : matches)
		{
			// A dynamic candidate accepts the column outright; candidates without a nested query
			// are passed over.
			if(candidate.isDynamic()) return;
			else if(!candidate.hasNested()) continue;

			// Match against aliases first
			ElementFilter.filter(candidate.getNestedQuery().getColumns(), derived, new AliasNameMatcher(column.getName()));
			if(derived.size() > 0) return;

			// Match against column names
			ElementFilter.filter(candidate.getNestedQuery().getColumns(), derived, new ColumnNameMatcher(column.getName()));
			// derived is never cleared between candidates, but any match returns at once, so it
			// only ever holds matches from a single candidate.
			if(derived.size() > 0) return; // only the first resolved

		}
		// For example, when no table candidate matches, ORDER BY total still passes with SELECT
		// SUM(a) AS total, because it matches the select-list alias total. ORDER BY s.total gets
		// no such fallback.
		if((role == ColumnRole.ORDERBY || role == ColumnRole.GROUPBY) && column.getQualifier() == null)
		{
			ElementFilter.filter(result, derived, new AliasNameMatcher(column.getName()));
			if(derived.size() > 0) return;
		}

		// The error message reports the column's alias rather than its name.
		throw MessageFormatter.error("Unknown column \'{0}\'.", column.getAlias());
	}

	/**
	 * The Visitor callbacks do nothing; all work happens in resolve.
	 */
	@Override
	public void visitAlias(AliasExpression alias)
	throws ParseException
	{
	}

	@Override
	public void visitColumn(FieldExpression column)
	throws ParseException
	{
	}

	@Override
	public void visitCondition(Expression condition)
	throws ParseException
	{
	}

	@Override
	public void visitQuery(SqlIdentifier query)
	throws ParseException
	{
	}

	/**
	 * Matches only aggregate expressions without an alias whose name equals the given name,
	 * ignoring case. Every other element, plain columns included, gives -1. In all these matchers,
	 * 0 means a match.
	 */
	final class ColumnNameMatcher<T extends FieldExpression>
	implements Matcher<T>
	{
		private final String	name;

		public ColumnNameMatcher(String name)
		{
			this.name = name;
		}

		@Override
		public int match(T element)
		{
			if(null == element) return -1;
			if(element instanceof AggregateExpression && !element.hasAlias()) return Strings.equalsIgnoreCase(this.name, element.getName()) ? 0 : -1;
			return -1;
		}
	}

	/**
	 * Matches an element whose alias equals the name, ignoring case. It also matches any
	 * WhereExpression, whatever its name.
	 */
	final class AliasNameMatcher<T extends FieldExpression>
	implements Matcher<T>
	{
		private final String	name;

		public AliasNameMatcher(String name)
		{
			this.name = name;
		}

		@Override
		public int match(T element)
		{
			if(null == element) return -1;
			if(Strings.equalsIgnoreCase(this.name, element.getAlias())) return 0;
			if(element instanceof WhereExpression) return 0;
			return -1;
		}
	}

	/**
	 * Serves nested queries and nested joins. rewrite returns a copy of a nested query aliased
	 * with the identifier's schema value.
	 */
	class JoinRewriter
	implements FilterRewriter
	{

		@Override
		public SqlIdentifier rewrite(SqlIdentifier identifier, QueryNodeType nodeType)
		{
			// look for parent tables
			SqlIdentifier current = null;
			if(identifier.hasParent())
			{
				for(current = identifier.getParent(); current != null; current = current.getParent())
				{
					// The nearest ancestor that holds a nested query wins. When no ancestor has
					// one, the identifier's own nested query is copied instead.
					if(current.hasNested()) return SqlIdentifier.copyBuilder(current.getNestedQuery()).withAlias(identifier.getSchema()).build();
					if(!current.hasParent()) break; 
				}
			}
			
			// return the table expression for the specified identifier
			return SqlIdentifier.copyBuilder(identifier.getNestedQuery()).withAlias(identifier.getSchema()).build();
		}

		@Override
		public boolean supports(SqlIdentifier identifier, QueryNodeType nodeType)
		{
			if(QueryNodeType.NestedQuery == nodeType) return true;
			else if(QueryNodeType.NestedJoin == nodeType)
			{
				// A nested join is supported only when an ancestor has a nested query. The walk
				// stops after checking the root or the first ancestor that holds a subquery.
				for(SqlIdentifier current = identifier.getParent(); null != current; current = current.getParent())
				{
					if(current.hasNested()) return true;
					if(!current.hasParent() || current.hasSubQuery()) break;
				}
			}
			return false;
		}

		@Override
		public boolean accepts(SqlIdentifier identifier, QueryNodeType nodeType)
		{
			// accepts is true for every nested join, whatever the identifier.
			if(QueryNodeType.NestedJoin == nodeType) return true;
			return false;
		}
	}

	class TableRewriter
	implements FilterRewriter
	{

		@Override
		public SqlIdentifier rewrite(SqlIdentifier identifier, QueryNodeType nodeType)
		{
			// Builds a fresh identifier from the value alone, with null in the first two parts,
			// aliased with the original's schema value.
			return SqlIdentifier.builderWithParts(null, null, identifier.getValue()).as(identifier.getSchema()).build();
		}

		@Override
		public boolean supports(SqlIdentifier identifier, QueryNodeType nodeType)
		{
			// Only simple tables, table-valued functions and pivots are handled by this rewriter.
			return QueryNodeType.SimpleTable == nodeType || QueryNodeType.TVF == nodeType || QueryNodeType.Pivot == nodeType;
		}

		@Override
		public boolean accepts(SqlIdentifier identifier, QueryNodeType nodeType)
		{
			if(nodeType == QueryNodeType.NestedJoin) return true;
			return false;
		}

	}

	class TableNameMatcher<T extends SqlIdentifier>
	implements Matcher<T>
	{
		private final String	name;

		public TableNameMatcher(String name)
		{
			this.name = name;
		}

		@Override
		public int match(T table)
		{
			// Qualifiers are compared with the table's getSchema value, ignoring case; a null
			// table never matches.
			if(null == table) return -1;
			return Strings.equalsIgnoreCase(this.name, table.getSchema()) ? 0 : -1;
		}
	}
}
