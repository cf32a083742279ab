package ZenriRel;

import java.util.Enumeration;

public class ElementNode implements ScriptNode {
	private String name = null;
	private ScriptElement element;
	static final ProviderNames FINALLY_NAMES = new ProviderNames("finally",
			"rsb:finally", "api:finally", "arc:finally");

	// A finally element is only accepted inside one of the listed parent elements.
	public ElementNode(ScriptElement element1) throws LocatedException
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
					+ this.element.getParent().getDisplayName() + ".", this.element);
		}
	}

	@Override
	public void execute(ExecutionContext context) throws ApiException3 {
		context.setPosition(this.element.position);
		context.enter(this);
		try {
			Enumeration children = this.element.getChildren().elements();
			while (children.hasMoreElements()) {
				ScriptElement child = (ScriptElement) children.nextElement();
				ScriptNode childNode = (ScriptNode) child.node;
				if (childNode != null)
					childNode.execute(context);
			}
		} catch (ApiException3 e) {
			context.onError(this, e);
			throw e;
		} finally {
			context.exit(this);
		}
	}

	public String getName() {
		return this.name;
	}
}
