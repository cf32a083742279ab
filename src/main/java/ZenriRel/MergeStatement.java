/*
 * Parses and represents a MERGE statement made of a target table, a source table, an ON condition
 * and a list of WHEN clauses that update, delete or insert. The parsing constructor reads tokens
 * strictly in that order and fails with a validation error at the first token out of place.
 * execute walks the clause list for visitors, and copyFrom rebuilds it clause by clause, so clone
 * starts from the plain constructor's empty list and appends copies. findTable matches a name
 * against the source first and then the target, before falling back to the base lookup.
 */
package ZenriRel;

/**
 * Representation of MERGE statement.
 *
 */

public class MergeStatement extends AbstractSourceObject  {
	
	/**
	 * WHEN clauses of the statement.
	 */
	private CloneableList<MergeClause> clauses;
	/**
	 * Table named after USING.
	 */
	private SqlIdentifier source;
	/**
	 * ON condition; parseCondition ensures it is an Expression.
	 */
	private Expression condition;

	public MergeStatement(Connection2 conn) {
		super(conn);
		clauses = new CloneableList<MergeClause>();
	}
	
	/**
	 * Parses a MERGE statement from the reader.
	 */
	public MergeStatement(ResultCursor3 reader, Connection2 conn) throws Exception {
		super(conn);
		clauses = new CloneableList<MergeClause>();
		// An empty token stream is rejected before any token is consumed.
		if (reader.atEnd()) {
			throw reader.validationError(MessageFormatter.format("Empty statement.", reader.atEnd()));
		}
		// Consumes the leading keyword so that INTO comes next.
		reader.nextRecord();
		reader.expect("INTO");
		// A throwaway SELECT statement lets the shared target parser fill in a name and a table,
		// which are then copied onto this statement.
		SelectStatement bogus = new SelectStatement(this.connection);
		IdentifierParser.parseTarget(this.connection, bogus, reader);
		this.name = bogus.getDisplayName();
		this.table = bogus.getTable();
		if (this.table == null || Strings.isEmpty(this.table.getValue())) {
			throw reader.validationError(MessageFormatter.format("Expected table name but statement ended prematurely."));
		}
		reader.expect("USING");
		bogus = new SelectStatement(this.connection);
		IdentifierParser.parseTarget(this.connection, bogus, reader);
		this.source = bogus.getTable();
		if (this.source == null || Strings.isEmpty(this.source.getValue())) {
			throw reader.validationError(MessageFormatter.format("Expected table name but statement ended prematurely."));
		}
		// Children collected while parsing the source are moved onto this statement.
		CloneableList<FilterCriteria> columns = bogus.getChildren();
		if (columns != null && columns.size() > 0) {
			this.getChildren().addAll(columns);
		}
		reader.expect("ON");
		this.condition = MergeStatement.parseCondition(reader, this);
		// WHEN clauses are parsed until the reader reaches the end token.
		this.parseWhenClauses(reader);
	}

	/**
	 * Setter for clauses list.
	 * @param value New clauses list.
	 */

	public void setClauses(CloneableList<MergeClause> value) {
		this.clauses = value;
	}

	/**
	 * Gets source table.
	 */

	public SqlIdentifier getSource() {
		return this.source;
	}
	
	/**
	 * Getter for Expression condition.
	 * @return Returns condition.
	 */

	public Expression getCondition() {
		return this.condition;
	}

	/**
	 * Getter for clauses list.
	 * @return Returns clauses.
	 */

	public CloneableList<MergeClause> getClauses() {
		return this.clauses;
	}

	
	@Override
	public void execute(Visitor inst) throws Exception {
		// Visits the target, the source and the condition, then the update assignments and insert
		// values of each clause; delete clauses add nothing.
		this.table.accept(inst);
		this.source.accept(inst);
		this.condition.accept(inst);
		for (MergeClause clause : this.clauses) {
			CloneableList<FieldExpression> assigns = null;
			if (clause instanceof UpdateClause) {
				assigns = ((UpdateClause)clause).getAssignments();
			} else if (clause instanceof InsertClause) {
				assigns = ((InsertClause)clause).getValues();
			}
			if (assigns != null) {
				for (FieldExpression e : assigns) {
					e.accept(inst);
				}
			}
		}
	}

	@Override
	public Object clone() {
		// The copy is built without a connection and then filled by copyFrom.
		MergeStatement bogus = new MergeStatement(null);
		bogus.copyFrom(this);
		return bogus;
	}
	
	@Override 
	protected void copyFrom(AbstractSourceObject bogus) {
		super.copyFrom(bogus);
		MergeStatement other = (MergeStatement) bogus;
		// Source and condition are cloned. Each clause is rebuilt from its type with a cloned
		// assignment or value list and appended to this statement's list.
		this.source = (SqlIdentifier) other.source.clone();
		this.condition = (Expression) other.condition.clone();
		for (MergeClause c : other.clauses) {
			MergeClause merge = null;
			if (c.getType() == MergeClauseType.MERGE_UPDATE) {
				CloneableList<FieldExpression> list = ((UpdateClause)c).getAssignments();
				merge = new UpdateClause((CloneableList<FieldExpression>) list.clone());
			} else if (c.getType() == MergeClauseType.MERGE_INSERT) {
				CloneableList<FieldExpression> list = ((InsertClause)c).getValues();
				merge = new InsertClause((CloneableList<FieldExpression>) list.clone());
			} else if (c.getType() == MergeClauseType.MERGE_DELETE) {
				merge = new DeleteClause();
			}
		
			this.clauses.add(merge);
		}
	}

	

	@Override
	public SqlIdentifier findTable(String value) {
		SqlIdentifier s = this.getSource();
		SqlIdentifier t = this.getTable();
		// Schema matches are tried before table-name matches, and the source before the target, so
		// if both tables carry the requested schema the source is returned.
		if (Strings.equalsNullSafe(s.getSchema(), value)) {
			return s;
		} else if (Strings.equalsNullSafe(t.getSchema(), value)) {
			return t;
		} else if (Strings.equalsNullSafe(s.getValue(), value)) {
			return s;
		} else if (Strings.equalsNullSafe(t.getValue(), value)) {
			return t;
		}
		return super.findTable(value);
	}


	private void parseWhenClauses(ResultCursor3 reader) throws Exception {
		// Each pass must start with WHEN MATCHED THEN or WHEN NOT MATCHED THEN; any other token is
		// a syntax error reported at the reader position.
		while (!reader.peekRecord().isEnd()) {
			if (MergeStatement.peekMatched(reader)) {
				// Consumes the three lookahead tokens WHEN, MATCHED and THEN, which leaves the
				// operation keyword next.
				reader.nextRecord();
				reader.nextRecord();
				reader.nextRecord();
				Token operation = reader.nextRecord();
				if (operation.matches("DELETE")) {
					this.clauses.add(new DeleteClause());
				} else if (operation.matches("UPDATE")) {
					reader.expect("SET");
					CloneableList<FieldExpression> updates = MergeStatement.parseSetList(reader, this);
					this.clauses.add(new UpdateClause(updates));
				} else {
					throw reader.validationError(MessageFormatter.format("Syntax error near [{0}]", reader.getPosition()));
				}
			} else if (MergeStatement.peekNotMatched(reader)) {
				// Consumes the four tokens WHEN NOT MATCHED THEN before INSERT.
				reader.nextRecord();
				reader.nextRecord();
				reader.nextRecord();
				reader.nextRecord();
				reader.expect("INSERT");
				reader.expect("(");
				CloneableList<FieldExpression> columns = IdentifierParser.parseColumnList(reader, this);
				reader.expect(")");
				reader.expect("VALUES");
				reader.expect("(");
				// Values are stored into the column references parsed just above, so the insert
				// clause holds pairs of column and value.
				MergeStatement.parseValues(reader, columns, this);
				reader.expect(")");
				this.clauses.add(new InsertClause(columns));
			} else {
				throw reader.validationError(MessageFormatter.format("Syntax error near [{0}]", reader.getPosition()));
			}
		}
	}
	
	private static Expression parseCondition(ResultCursor3 reader, AbstractSourceObject stmt) throws Exception {
			AbstractElement e = IdentifierParser.parseExpression(reader, stmt);
			// A boolean literal is kept as the condition. Any other result that is not an
			// Expression is wrapped in an IS comparison with a null literal, so the stored
			// condition is always an Expression.
			if (e instanceof LiteralExpression && ((LiteralExpression)e).getNode().getValueType() == ValueType.BOOLEAN) {
				return (Expression)e;
			} else if (!(e instanceof Expression)) {
				e = new EqualityCondition(e, FilterOperator.IS, "PREDICT TRUE", new LiteralExpression(NullSource.getInstance()));
			}
			return (Expression) e;
	}

	
	private static CloneableList<FieldExpression> parseSetList(ResultCursor3 reader, AbstractSourceObject stmt) throws Exception {
		CloneableList<FieldExpression> children = new CloneableList<FieldExpression>();
		while (true) {
			// The first token is peeked before parsing so that the error message can quote where
			// the bad item began.
			Token t = reader.peekRecord();
			AbstractElement e = IdentifierParser.parseExpression(reader, stmt);
			// Each item must parse as a comparison with a column on the left and the operator '='.
			// The column is then re-created carrying the right-hand side as its value.
			if (e instanceof EqualityCondition && ((EqualityCondition)e).getLeft() instanceof FieldRef) {
				if (((EqualityCondition)e).getOperator() != FilterOperator.EQUAL) {
					throw reader.validationError(MessageFormatter.format("Expected '=' but found '{0}'.", ((EqualityCondition)e).getSymbol()));
				}
				FieldRef ref = (FieldRef)((EqualityCondition)e).getLeft();
				AbstractElement value = ((EqualityCondition)e).getRight();
				children.add(new FieldRef(ref.getTarget(), ref.getName(), value));
			} else {
				throw reader.validationError(MessageFormatter.format("Expected a column name or ','. Found '{0}' instead.", t.image));
			}
			// Items continue while a comma follows; the first token that is not a comma ends the
			// list and is left for the caller.
			if (reader.peekRecord().matches(",")) {
				reader.nextRecord();
			} else {
				break;
			}
		}
		return children;
	}
	
	/**
	 * Matches values to columns by position. For columns a, b and values 1, 2, 3, the loop reaches
	 * i equal to 2, the column count, and raises the mismatch error before parsing the third
	 * value.
	 */
	private static void parseValues(ResultCursor3 reader, CloneableList<FieldExpression> children, AbstractSourceObject stmt) throws Exception {
		int i = 0;
		while (true) {
			if (i >= children.size()) {
				throw reader.validationError(MessageFormatter.format("VALUES clause does not match with columns list."));
			}
			AbstractElement e = IdentifierParser.parseExpression(reader, stmt);
			// A null parse result fails this check and is reported as a premature end.
			if (!(e instanceof AbstractElement)) {
				throw reader.validationError(MessageFormatter.format("Expected value but statement ended prematurely."));
			}
			if (children.size() > 0) {
				FieldRef ref = (FieldRef) children.get(i);
				children.set(i, new FieldRef(ref.getTarget(), ref.getName(), e));
			}
			i++;
			if (reader.peekRecord().matches(",")) {
				reader.nextRecord();
			} else {
				break;
			}
		}
	}
	
	/**
	 * Looks ahead for WHEN MATCHED THEN and then restores the reader position, so the caller still
	 * sees those tokens; a null or exhausted reader gives false.
	 */
	private static boolean peekMatched(ResultCursor3 reader) throws Exception {
		boolean matched = false;
		if (reader != null && !reader.atEnd()) {
			int batch = reader.getPosition();
			if (reader.nextRecord().matches("WHEN") && reader.nextRecord().matches("MATCHED") && reader.nextRecord().matches("THEN")   ) {
				matched = true;
			} 
			reader.setPosition(batch);
		}
		return matched;
	}

	/**
	 * Same lookahead as peekMatched, but for the four tokens WHEN NOT MATCHED THEN.
	 */
	private static boolean peekNotMatched(ResultCursor3 reader) throws Exception {
		boolean matched = false;
		if (reader != null && !reader.atEnd()) {
			int batch = reader.getPosition();
			if (reader.nextRecord().matches("WHEN") && reader.nextRecord().matches("NOT") && reader.nextRecord().matches("MATCHED") && reader.nextRecord().matches("THEN")) {
				matched = true;
			} 
			reader.setPosition(batch);
		}
		return matched;
	}


	
}
