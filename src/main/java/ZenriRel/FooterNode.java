package ZenriRel;

import java.util.Enumeration;

// The rsb:last tag inside rsb:call: its body runs after the last row.
public class FooterNode implements TagHandler {
	static final ProviderNames NAMES = new ProviderNames("last", "rsb:last", "api:last", "arc:last");

	private final TagElement element;
	private final String name;

	public FooterNode(TagElement element) throws LocatedException {
		this.element = element;
		this.name = NAMES.resolveName(element);
		ElementValidator.validate(element.getParent());
		if (!FeedOperation.CALL_ALIASES.matches(element.getParent().getTagName())) {
			throw new LocatedException(name, name + " is not allowed as a child of " + element.getParent().getTagName() + ".", element);
		}
	}

	@Override
	public void process(ExecutionContext context) throws ApiException3 {
		context.pushLocation(element.location);
		context.pushTag(this);
		try {
			Enumeration children = element.getChildren().elements();
			while (children.hasMoreElements()) {
				Loader.run((TagElement) children.nextElement(), context);
			}
		} catch (ApiException3 e) {
			context.recordError(this, e);
			throw e;
		} finally {
			context.popTag(this);
		}
	}
}
