package ZenriRel;

// The WHERE-like condition that the rows of a result are filtered by in memory.
public class QueryFilter {
	private final Expression condition;

	public QueryFilter(Expression condition) {
		this.condition = condition;
	}

	public Expression getCondition() {
		return condition;
	}
}
