package ZenriRel;

import java.util.Hashtable;
import java.util.List;

// The base of an iterator over the rows a procedure (a script name or a callback) gives when run through a ProcedureLookup with named inputs on the request's connection.
public abstract class IteratorBase {
	protected final ProcedureLookup procedures;
	protected final ApiRequest request;
	protected final Object procedure;
	protected final Hashtable<String, String> inputs;
	protected final ProviderApi provider;

	@SuppressWarnings("unchecked")
	protected IteratorBase(ProcedureLookup procedures, ApiRequest request, Object procedure, Hashtable inputs) {
		this.procedures = procedures;
		this.request = request;
		this.procedure = procedure;
		this.inputs = inputs;
		this.provider = (ProviderApi) request.getAttribute("connection");
	}

	protected BindOptions getSettings() {
		return (BindOptions) request.getAttribute("connection");
	}

	public abstract void open() throws Exception;

	public abstract List<PropertyMap> readAll() throws ApiException3;

	public abstract void cancel();
}
