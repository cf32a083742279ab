package ZenriRel;

import java.util.Enumeration;

// The rsb:else tag inside rsb:call: its body runs when the operation returns no rows.
public class EmptyNode implements TagHandler {
	static final ProviderNames NAMES = new ProviderNames("else", "rsb:else", "api:else", "arc:else");

	private final TagElement element;
	private final String name;

	public EmptyNode(TagElement element) throws LocatedException {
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
