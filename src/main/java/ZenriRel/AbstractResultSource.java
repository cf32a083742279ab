package ZenriRel;

import java.util.Hashtable;
import java.util.List;

// A source of result rows produced by a procedure (a script name or a callback) run through a ProcedureLookup with named inputs.
abstract class AbstractResultSource {
	protected final ProcedureLookup lookup;
	protected final ApiRequest request;
	protected final Object procedure;
	protected final Hashtable inputs;

	protected AbstractResultSource(ProcedureLookup lookup, ApiRequest request, Object procedure, Hashtable inputs) {
		this.lookup = lookup;
		this.request = request;
		this.procedure = procedure;
		this.inputs = inputs;
	}

	protected abstract ExecuteOptions getSource();

	public abstract List<ConfigMap> getChildren() throws ApiException3;

	public abstract void close() throws ApiException3;
}
