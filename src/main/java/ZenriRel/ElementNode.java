/*
 * Handler for a finally tag. The constructor resolves which of the accepted spellings was used and
 * checks the parent against the call, container, render and scope name sets. process then runs
 * each child's handler in document order, with this tag's location and the tag itself pushed on
 * the execution context.
 */
package ZenriRel;

import java.util.Enumeration;

public class ElementNode implements TagHandler {
	private String name = null;
	private TagElement element;
	static final ProviderNames FINALLY_NAMES = new ProviderNames("finally",
			"rsb:finally", "api:finally", "arc:finally");

	// A finally element is only accepted inside one of the listed parent elements.
	public ElementNode(TagElement element1) throws LocatedException
	{
		this.element = element1;
		this.name = FINALLY_NAMES.resolveName(this.element);
		ElementValidator.validate(this.element.getParent());
		if (!FeedOperation.CALL_ALIASES.matches(this.element.getParent().getTagName())
				&& !ContainerNode.NAMES.matches(this.element.getParent().getTagName())
				&& !TemplateRenderer.renderTags.matches(this.element.getParent().getTagName())
				&& !ScopeNode.NAMES.matches(this.element.getParent().getTagName())) {
			throw new LocatedException(this.getName(), this.getName()
					+ " is not allowed as a child of "
					+ this.element.getParent().getTagName() + ".", this.element);
		}
	}

	@Override
	public void process(ExecutionContext context) throws ApiException3 {
		// Both pushes happen before any child runs; the tag is popped in the finally block whether
		// the children succeed or throw, and an ApiException3 is recorded against this tag before
		// it propagates.
		context.pushLocation(this.element.location);
		context.pushTag(this);
		try {
			Enumeration children = this.element.getChildren().elements();
			while (children.hasMoreElements()) {
				TagElement child = (TagElement) children.nextElement();
				TagHandler childNode = (TagHandler) child.handler;
				// Children without an attached handler are skipped.
				if (childNode != null)
					childNode.process(context);
			}
		} catch (ApiException3 e) {
			context.recordError(this, e);
			throw e;
		} finally {
			context.popTag(this);
		}
	}

	public String getName() {
		return this.name;
	}
}
