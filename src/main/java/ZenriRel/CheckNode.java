package ZenriRel;

// The rsb:check tag: its body runs only when the attribute it names (item.attr, or an attribute of the current item) has a value.
public class CheckNode implements TagHandler {
	private final TagElement element;
	private String attr = "";

	public CheckNode(TagElement element) {
		this.element = element;
		for (Object attribute : element.attributes) {
			if (((TagAttribute) attribute).getName().equals("attr")) {
				attr = ((TagAttribute) attribute).getValue();
			}
		}
	}

	@Override
	public void process(ExecutionContext ctx) throws ApiException3 {
		int dot = attr.indexOf('.');
		RsbItem item = dot < 0 ? ctx.getCurrentItem() : ctx.findItem(attr.substring(0, dot));
		if (item != null && !Strings.isNullOrEmpty(item.tryGetValue(attr.substring(dot + 1), true))) {
			for (Object child : element.getChildren()) {
				Loader.run((TagElement) child, ctx);
			}
		}
	}
}
