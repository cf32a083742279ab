package ZenriRel;

import java.util.Enumeration;

// The rsb:script tag, the root of a script whose body may hold rsb:finally; a nested rsb:script with a method runs its body only for that request method (GET when the connection reads a script).
public class ScopeNode implements TagHandler {
	static final ProviderNames NAMES = new ProviderNames("script", "rsb:script", "api:script", "arc:script");

	private final TagElement element;

	public ScopeNode(TagElement element) {
		this.element = element;
	}

	public void process(ExecutionContext context) throws ApiException3 {
		String method = null;
		for (Object attribute : element.attributes) {
			if (((TagAttribute) attribute).getName().equalsIgnoreCase("method")) {
				method = ((TagAttribute) attribute).getValue();
			}
		}
		Object requested = context.variables.get("_method");
		if (!Strings.equalsIgnoreCase(method, requested == null ? "GET" : requested.toString())) {
			return;
		}
		Enumeration e = element.getChildren().elements();
		while (e.hasMoreElements()) {
			Loader.run((TagElement) e.nextElement(), context);
		}
	}
}
