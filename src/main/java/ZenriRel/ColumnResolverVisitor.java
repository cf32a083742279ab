/*
 * Binds unqualified column references in SELECT statements to the source table that provides them
 * and rewrites each one with an explicit qualifier. handle splits compound statements into their
 * two sides and skips statements already processed. It then walks the select list, the FROM table
 * and its chain of joins, WHERE, GROUP BY, HAVING and ORDER BY, in that order, through one shared
 * ColumnBinder. The binder records only the first ambiguous or unknown column, and that error is
 * thrown at the end only when the statement has validation enabled.
 */
package ZenriRel;

import java.util.Iterator;
import java.util.List;

final class ColumnResolverVisitor extends ChainedHandler
{

	public ColumnResolverVisitor(ChainedHandler src, List<Exception> errors)
	{
		super(src, errors);
	}

	/**
	 * When the table has a parent, runs handle on a throwaway SELECT over that parent so the
	 * parent's joins get bound too. If that changed the parent, a new identifier is built around
	 * it without the query and source fields; otherwise the same instance is returned, so callers
	 * can detect "no change" by reference.
	 */
	private SqlIdentifier resolveColumns(SqlIdentifier iSourceTable, SalesforceMetadataProvider schema) throws Exception
	{
		if (iSourceTable.hasParent() == false) {
			return iSourceTable;
		}
		SelectStatement getColumns = new SelectStatement(null);
		getColumns.setColumns(new CloneableList<FieldExpression>());
		getColumns.setTable(iSourceTable.getParent());
		handle(getColumns, schema, HandlerOptions.of(getColumns));
		SqlIdentifier result = getColumns.getTable();
		if (result != iSourceTable.getParent()) {
			result = SqlIdentifier.builderWithParts(null, null, iSourceTable.getValue()).schema(iSourceTable.getSchema()).join(iSourceTable.getSubQuery()).parent(result).query((AbstractLoadStatement)null).tableSource((TableSource)null).sourceOptions((TableSourceOptions)null).parsedQuery((ParsedQuery)null).build();
		} else {
			result = iSourceTable;
		}
		return result;
	}
	
	@Override
	public void handle(AbstractSourceObject statement, SalesforceMetadataProvider schema, HandlerOptions options) throws Exception
	{
		if ((statement instanceof AbstractLoadStatement) == false) {
			return;
		}
		if (statement instanceof CompoundStatement) {
			handle(((CompoundStatement)statement).getLeft(), schema, options);
			handle(((CompoundStatement)statement).getRight(), schema, options);
			return;
		}
		// Statements already marked processed for these options are left alone, so a statement
		// reached more than once is not rewritten twice.
		if (TreeRewriter.isProcessed(statement, options)) {
			return;
		}
		new SourceTableChecker(this, errors, schema, options).check(statement);
		CloneableList<SqlIdentifier> sourceTables = SourceTables.collect(statement, TreeRewriter.DEFAULT_SCOPE);
		// With no source tables there is nothing to bind a column to.
		if (sourceTables.size() == 0) return;
		SelectStatement select = (SelectStatement)statement;
		CloneableList<FieldExpression> columns = select.newColumnList();
		// Collects the columns that carry an alias so the later clauses can leave references to
		// those aliases unqualified.
		CloneableList<FieldExpression> aggregateColumnList = new CloneableList<FieldExpression>();
		ColumnBinder columnBinder = new ColumnBinder();
		columnBinder.setClause(ClauseType.COLUMNS);
		columnBinder.setSchema(schema);
		columnBinder.setSourceTables(sourceTables);
		// Kept separately from columns.size() because the loop grows the list while it runs.
		int columnCount = select.newColumnList().size();
		for (int columnIdx = 0; columnIdx < columnCount; columnIdx++) {
			FieldExpression columnToFix = columns.get(columnIdx);
			// The alias is recorded before the qualifier check, so qualified aliased columns still
			// count as select aliases.
			if (columnToFix.hasColumnAlias()) aggregateColumnList.add(columnToFix);
			if (columnToFix.getQualifier() != null) continue;
			else if ((columnToFix instanceof ValueExpression)) {
				for (int sourceTableIdx = 0; sourceTableIdx < sourceTables.size(); sourceTableIdx++) {
					SqlIdentifier target = sourceTables.get(sourceTableIdx);
					target = SqlIdentifier.builderFor(target.getSchema()).build();
					FieldExpression fix2 = new ValueExpression(target);
					columns.add(columnIdx + sourceTableIdx, fix2);
				}
				columns.remove(columnIdx + sourceTables.size());
				columnCount--;
				// the loop increment steps onto the first column after the inserted ones
				columnIdx += sourceTables.size() - 1;
				columnCount += sourceTables.size();
				continue;
			}
			// The rewriter hands back the same instance when nothing matched, so the list is
			// written only on a real change.
			FieldExpression fix2 = (FieldExpression)TreeRewriter.rewrite(columnToFix, null, columnBinder);
			if (columnToFix != fix2) {
				columns.set(columnIdx, fix2);
			}
		}
		// Set only after the select list is done, because ColumnBinder.matches ignores aliases in
		// the COLUMNS and CRITERIA clauses anyway and needs them only for the later ones.
		columnBinder.setSelectColumns(aggregateColumnList);
		select.setColumns(columns);
		SqlIdentifier table = select.getTable();
		if (table.hasParent() == false) {
		} else {
			table = resolveColumns(table, schema);
		}
		// Walks the join chain through each target's getSubQuery, binding each join condition and
		// resolving each target that has a parent.
		JoinCondition currentJoin = table.getSubQuery();
		while (currentJoin != null) {
			SqlIdentifier subsource = currentJoin.getTarget();
			if (subsource.hasParent() == false) {
			} else {
				subsource = resolveColumns(subsource, schema);
			}
			Expression currentCondition = (Expression)TreeRewriter.rewrite(currentJoin.getCondition(), null, columnBinder);
			if ((currentCondition != currentJoin.getCondition()) || (subsource != currentJoin.getTarget())) {
				// replaceJoin returns a new root table, so table is reassigned on every replaced
				// join.
				table = TreeRewriter.replaceJoin(table, currentJoin, new JoinCondition(currentJoin.getType(), subsource, currentCondition, currentJoin.getModifier(), currentJoin.getOptions()));
			}
			// Continues from the resolved target, so the rest of the chain is the one hanging off
			// the new identifier.
			currentJoin = subsource.getSubQuery();
		}
		if (table != select.getTable()) {
			select.setTable(table);
		}
		if (select.getCriteria() != null) {
			columnBinder.setClause(ClauseType.CRITERIA);
			select.setCriteria((Expression)TreeRewriter.rewrite(select.getCriteria(), null, columnBinder));
		}
		CloneableList<AbstractElement> groupByClauses = select.getGroupBy();
		if ((groupByClauses != null) && (groupByClauses.size() > 0)) {
			columnBinder.setClause(ClauseType.GROUPBY);
			for (int ii = 0; ii < groupByClauses.size(); ii++) {
				AbstractElement groupByClause = groupByClauses.get(ii);
				AbstractElement groupByClauseNew = TreeRewriter.rewrite(groupByClause, null, columnBinder);
				if (groupByClause != groupByClauseNew) {
					groupByClauses.set(ii, groupByClauseNew);
				}
			}
			select.setGroupBy(groupByClauses, select.getGroupByModifier());
		}
		if (select.getHaving() != null) {
			columnBinder.setClause(ClauseType.HAVING);
			select.setHaving((Expression)TreeRewriter.rewrite(select.getHaving(), null, columnBinder));
		}
		CloneableList<OrderBy> orderByClauses = select.getOrderBy();
		if ((orderByClauses != null) && (orderByClauses.size() > 0)) {
			columnBinder.setClause(ClauseType.ORDERBY);
			for (int ii = 0; ii < orderByClauses.size(); ii++) {
				OrderBy orderBy = orderByClauses.get(ii);
				AbstractElement orderByElement = orderBy.getElement();
				AbstractElement orderByElementNew = TreeRewriter.rewrite(orderByElement, null, columnBinder);
				if (orderByElement != orderByElementNew) {
					orderByClauses.set(ii, new OrderBy(orderByElementNew, orderBy.getDirection(), orderBy.getNullOrdering(), orderBy.getCollation()));
				}
			}
			select.setOrderBy(orderByClauses);
		}
		// With validation off, a recorded error is dropped and any column that failed keeps its
		// unqualified form.
		if (select.isValidationEnabled() == false) return;
		if (columnBinder.getError() != null) {
			throw columnBinder.getError();
		}
	}

	/**
	 * Node rewriter that qualifies unqualified field references. The clause field decides whether
	 * references equal to a select alias are skipped, and error keeps only the first failure.
	 */
	class ColumnBinder implements NodeRewriter
	{
		private CloneableList<SqlIdentifier> sourceTables;
		private CloneableList<FieldExpression> selectColumns;
		private SalesforceMetadataProvider schema;
		private ClauseType clause = ClauseType.COLUMNS;
		private Exception error = null;
		
		public void setClause(ClauseType iClause)
		{
			clause = iClause;
		}

		public void setSchema(SalesforceMetadataProvider schema)
		{
			this.schema = schema;
		}

		public void setSourceTables(CloneableList<SqlIdentifier> sourceTables)
		{
			this.sourceTables = sourceTables;
		}

		public void setSelectColumns(CloneableList<FieldExpression> selectColumns)
		{
			this.selectColumns = selectColumns;
		}

		@Override
		public boolean matches(AbstractElement node, AbstractElement parent)
		{
			// A value expression inside another node is never rebound; only a top-level one can
			// reach the further checks.
			if ((node instanceof ValueExpression) && (parent != null)) {
				return false;
			}
			if (node instanceof FieldExpression2 == false) {
				return false;
			}
			FieldExpression2 nodeField = (FieldExpression2)node;
			if (nodeField.getQualifier() != null) {
				return false;
			}
			if ((clause == ClauseType.COLUMNS) || (clause == ClauseType.CRITERIA)) {
				return true;
			}
			// Without collected aliases, every unqualified field in GROUP BY, HAVING or ORDER BY
			// is bound.
			if ((selectColumns == null) || (selectColumns.size() == 0)) {
				return true;
			}
			for (FieldExpression column : selectColumns) {
				// A name equal to a select alias (case-insensitive) refers to that output column,
				// so it stays unqualified.
				if (Strings.equalsIgnoreCase(column.getColumnAlias(), nodeField.getIdentifier())) {
					return false;
				}
			}
			return true;
		}

		@Override
		public AbstractElement replace(AbstractElement node, AbstractElement parent)
		{
			FieldExpression2 columns = (FieldExpression2)node;
			CloneableList<SqlIdentifier> matchingTables = new CloneableList<SqlIdentifier>();
			// Every source table is tested, not just the first hit, so that a name found in two
			// tables is reported as ambiguous.
			for (int ii = 0; ((sourceTables != null) && (ii < sourceTables.size())); ii++) {
				SqlIdentifier table = sourceTables.get(ii);
				table = findMatchingTable(table, columns, schema);
				if (table != null) {
					matchingTables.add(table);
				}
			}
			if (matchingTables.size() > 1) {
				if (error == null) {
					error = ErrorFactory.toException(new ErrorDetails.Builder().setCode(0).setCategory(ErrorCategory.SQL).setMessage("Column '{0}' is ambiguous.", new Object[] { columns.getIdentifier() }).setProperty("exception.code", "Column Ambiguous Exception").build());
				}
			} else if (matchingTables.size() == 0) {
				if (error == null) {
					error = ErrorFactory.toException(new ErrorDetails.Builder().setCode(0).setCategory(ErrorCategory.SQL).setMessage("Unknown column '{0}'.", new Object[] { columns.getIdentifier() }).setProperty("exception.code", "Column Ambiguous Exception").build());
				}
			}
			// Once any error is recorded, this and all later references are returned unchanged.
			if (error != null) {
				return node;
			}
			columns = qualifyColumn(columns, matchingTables.get(0));
			return columns;
		}

		/**
		 * Returns table when it provides the column, otherwise null. Checked exceptions are
		 * wrapped in RuntimeException because the rewriter methods that call it do not throw
		 * checked exceptions.
		 */
		private SqlIdentifier findMatchingTable(SqlIdentifier table, FieldExpression2 columns, SalesforceMetadataProvider schema)
		{
			SqlIdentifier result = null;
			if (table.hasNested()) {
				Iterator<FieldExpression> nestedizt = table.getNestedQuery().newColumnList().iterator();
				while (nestedizt.hasNext()) {
					FieldExpression selectable = nestedizt.next();
					// A value expression in the nested select list counts as providing every
					// column, so the table matches at once.
					if (selectable instanceof ValueExpression) {
						return table;
					}
					if (Strings.equalsIgnoreCase(selectable.getColumnAlias(), columns.getIdentifier())) {
						result = table;
						break;
					}
				}
			} else if (table.hasParent()) {
				// For a parent table, the parent's own source tables are collected through a
				// throwaway SELECT and searched recursively; a hit anywhere returns this table,
				// not the inner one.
				SelectStatement parent = new SelectStatement(null);
				parent.setColumns(new CloneableList<FieldExpression>());
				parent.setTable(table.getParent());
				CloneableList<SqlIdentifier> matches;
				try {
					matches = SourceTables.collect(parent, TreeRewriter.DEFAULT_SCOPE);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				Iterator<SqlIdentifier> parentizt = matches.iterator();
				parentLoop:
					while (parentizt.hasNext()) {
						SqlIdentifier match = parentizt.next();
						match = findMatchingTable(match, columns, schema);
						if (match != null) {
							result = table;
							break parentLoop;
						}
					}
			} else if (table.hasJoinType() && SourceTables.hasColumnList(table)) {
				CloneableList<AbstractElement> allcolumns;
				try {
					allcolumns = table.getJoinType().getColumns();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				Iterator<AbstractElement> allizt = allcolumns.iterator();
				while (allizt.hasNext()) {
					AbstractElement column = allizt.next();
					if ((column instanceof FieldExpression2) && (Strings.equalsIgnoreCase(((FieldExpression2)column).getIdentifier(), columns.getIdentifier()))) {
						result = table;
						break;
					}
				}
			} else if (table.isSimple() && schema != null) {
				FieldMetadata[] allcolumns;
				try {
					// The columns of a plain table come from the schema provider; each entry's
					// getTypeName is compared with the reference, ignoring case.
					allcolumns = schema.listTables(table.getName(), table.getAlias(), table.getValue());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				for (FieldMetadata column : allcolumns) {
					if (Strings.equalsIgnoreCase(column.getTypeName(), columns.getIdentifier())) {
						result = table;
						break;
					}
				}
			} else {}
			return result;
		}

		private FieldExpression2 qualifyColumn(FieldExpression2 columns, SqlIdentifier source)
		{
			// The new qualifier is built from the source's schema value alone, dropping its other
			// parts.
			source = SqlIdentifier.builderFor(source.getSchema()).build();
			if (columns.hasColumnAlias()) {
				return new FieldExpression2(source, columns.getIdentifier(), columns.getColumnAlias());
			}
			return new FieldExpression2(source, columns.getIdentifier());
		}

		public Exception getError()
		{
			return error;
		}

	}
}
