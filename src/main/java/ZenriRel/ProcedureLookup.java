package ZenriRel;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

// Finds a procedure's or table's script in the Location folder (.rsb/.rsd files) or among SalesforceSchemaCatalog's scripts, and runs it through the script engine.
public class ProcedureLookup {
	static final int LOCATION = 1;
	static final int CATALOG = 2;

	private final BindOptions options;
	private final Object session;

	public ProcedureLookup(BindOptions options, Object session) {
		this.options = options;
		this.session = session;
	}

	public ProcedureSchema getSchema(String fileName) throws ApiException3 {
		return findProcedure(fileName, LOCATION | CATALOG);
	}

	public ProcedureSchema findProcedure(String fileName, int sources) throws ApiException3 {
		if (Strings.isNullOrEmpty(fileName)) {
			return null;
		}
		String location = options == null ? null : options.getLocation();
		if ((sources & LOCATION) != 0 && !Strings.isNullOrEmpty(location)) {
			File[] files = new File(location).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile() && files[i].getName().equalsIgnoreCase(fileName)) {
					return new ProcedureSchema(files[i].getName(), null, files[i].getPath());
				}
			}
		}
		if ((sources & CATALOG) != 0) {
			String text = SalesforceSchemaCatalog.getDefault().getScript(fileName);
			if (text != null) {
				return new ProcedureSchema(fileName.toUpperCase(), text, null);
			}
		}
		return null;
	}

	public ApiRequest createRequest(Hashtable inputs, final ExecuteOptions sink) {
		Object table = options == null ? null : options.getObject("OperationClasses");
		ExecutionContext context = new ExecutionContext(new ClassRegistry(table instanceof Map ? (Map<String, Class>) table : null), new RsbItem("_input"), null);
		Object connection = session != null ? session : options;
		if (connection != null) {
			context.variables.put("connection", connection);
		}
		context.pushVisitor(new NodeVisitor2() {
			public void visit(ExecutionContext ctx, RsbItem item) throws ParseException {
				if (sink != null) {
					try {
						sink.process(toRow(item));
					} catch (ParseException e) {
						throw e;
					} catch (ApiException3 e) {
						throw new ParseException("rsb:push", e.getMessage(), e);
					}
				}
			}
		});
		ApiRequest request = new ApiRequestContext(context);
		if (inputs != null) {
			for (Enumeration keys = inputs.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				Object value = inputs.get(key);
				request.getInputs().add(key.toString(), value == null ? null : value.toString());
			}
		}
		return request;
	}

	public void execute(ApiRequest request, ProcedureSchema schema) throws ApiException3 {
		ExecutionContext context = ((ApiRequestContext) request).getExecutionContext();
		RsbItem input = context.getRequest();
		for (String key : request.getInputs().keys()) {
			Vector values = new Vector();
			for (int i = 0; i < request.getInputs().getCount(key); i++) {
				values.add(request.getInputs().getValueAt(key, i));
			}
			input.putValues(key, values);
		}
		schema.load().run(context);
	}

	public ResultIterator openProcedureIterator(ConnectionConfig request, ProcedureSchema schema, Hashtable inputs, NodeVisitor2 visitor) throws ApiException3 {
		return ResultIterator.create(contextOf(request), schema.load(), configOf(inputs), null, visitor, false);
	}

	public ResultIterator openCallbackIterator(ConnectionConfig request, Callback callback, Hashtable inputs, NodeVisitor2 visitor) throws ApiException3 {
		return ResultIterator.create(contextOf(request), callback, configOf(inputs), null, visitor, false);
	}

	private ApiRequestContext contextOf(ConnectionConfig request) {
		return request instanceof ApiRequestContext ? (ApiRequestContext) request : (ApiRequestContext) createRequest(null, null);
	}

	private static ItemConfigMap configOf(Hashtable inputs) throws ApiException3 {
		RsbItem input = new RsbItem("_input");
		if (inputs != null) {
			for (Enumeration keys = inputs.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				Object value = inputs.get(key);
				input.putValue(key.toString(), value == null ? null : value.toString());
			}
		}
		return new ItemConfigMap(input);
	}

	private static ConfigMap toRow(RsbItem item) throws ApiException3 {
		ConfigMap row = new ConfigMap();
		for (Object key : item.listKeys(null, true)) {
			Vector values = item.lookupValues((String) key, true);
			for (int i = 0; values != null && i < values.size(); i++) {
				Object value = values.get(i);
				row.add((String) key, value == null ? null : value.toString());
			}
		}
		return row;
	}
}
