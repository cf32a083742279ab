/*
 * An XSL attribute element whose name is resolved at construction from four accepted aliases. Its
 * content evaluates to valueText when that is set, otherwise to the node's name, or to an empty
 * string when both are null.
 */
package ZenriRel;

/**
 * provider name resolver.
 */
public class SetcTableNameResolver extends XslAttributeElement {

	static final ProviderNames aliases = new ProviderNames("setc", "rsb:setc", "api:setc", "arc:setc");

	private String dialectName = null;

	public SetcTableNameResolver(TagElement context) throws LocatedException {		
		super(context);
		dialectName = aliases.resolveName(context);		
	}

	@Override
	public String getName() {
		return dialectName;
	}

	@Override
	protected String evaluateContent(ExecutionContext context) throws ApiException3 {
		String result = "";
		if (valueText == null && node != null) {
			result = node.getName();
		}
		else if (valueText != null) {
			result = valueText;
		}
		return result;
	}
}
