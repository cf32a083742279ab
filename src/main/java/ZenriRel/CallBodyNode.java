package ZenriRel;

import java.util.Enumeration;

// A tag inside rsb:call whose body runs at one point of the call: rsb:first, rsb:last or rsb:else.
public abstract class CallBodyNode implements TagHandler {
	private final TagElement element;
	private final String name;

	protected CallBodyNode(TagElement element, ProviderNames names) throws LocatedException {
		this.element = element;
		this.name = names.resolveName(element);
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
