package ZenriRel;

import java.util.Hashtable;

// A filtered result whose condition may name parameters, their values given by name.
public class BaseQueryOperation extends BaseQueryRecord {
	private Hashtable<String, String> parameters;

	public BaseQueryOperation(ConnectionContext connection, AbstractSourceObject from, Result source) {
		super(connection, from, source);
	}

	public void setParameters(Hashtable<String, String> parameters) {
		this.parameters = parameters;
	}

	@Override
	public void prepare() throws Exception {
		evaluator().setParameters(parameters);
		super.prepare();
	}
}
