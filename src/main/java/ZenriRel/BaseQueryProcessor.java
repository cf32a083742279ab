package ZenriRel;

// Evaluates the functions that the connection itself answers, such as SCOPE_IDENTITY, to literal values.
public class BaseQueryProcessor {
	private final ConnectionContext connection;

	public BaseQueryProcessor(ConnectionContext connection) {
		this.connection = connection;
	}

	public AbstractElement evaluate(AbstractElement element) throws Exception {
		if (element instanceof AggregateExpression && "SCOPE_IDENTITY".equalsIgnoreCase(((AggregateExpression) element).getName())) {
			Object id = connection.getObject(ScopeIdentityQuery.SCOPE_IDENTITY);
			return new LiteralExpression(id == null ? Value.nullValue() : new Value(ValueType.STRING, id));
		}
		return element;
	}
}
