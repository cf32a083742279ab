package ZenriRel;

import java.util.Enumeration;

// The rsb:catch tag: handles an error whose code matches its code attribute by running its body with _code, _message and _description set.
public class CatchHandler implements TagHandler {
	static final ProviderNames NAMES = new ProviderNames("catch", "rsb:catch", "api:catch", "arc:catch");

	private final TagElement element;
	private final String name;
	private String code = "*";
	private ApiException3 error;
	private boolean handled;

	public CatchHandler(TagElement element) throws LocatedException {
		this.element = element;
		this.name = NAMES.resolveName(element);
		ElementValidator.validate(element.getParent());
		Enumeration attributes = element.attributes.elements();
		while (attributes.hasMoreElements()) {
			TagAttribute attribute = (TagAttribute) attributes.nextElement();
			if (!attribute.getName().equalsIgnoreCase("code")) {
				throw new LocatedException(name, "Unknown attribute " + attribute.getName() + ".", element);
			}
			code = attribute.getValue();
		}
	}

	public void setError(ApiException3 error) {
		this.error = error;
		this.handled = false;
	}

	public boolean isHandled() {
		return handled;
	}

	@Override
	public void process(ExecutionContext context) throws ApiException3 {
		handled = false;
		if (error == null || !matches(error.getCode())) {
			return;
		}
		handled = true;
		RsbItem item = new RsbItem(name + " error");
		item.setRaw("_code", error.getCode() == null ? "" : error.getCode());
		item.setRaw("_message", error.getMessage() == null ? "" : error.getMessage());
		item.setRaw("_description", error.getDetails() == null ? "" : error.getDetails());
		item.addParent(context.getCurrentItem());
		context.pushInput(item);
		context.pushLocation(element.location);
		context.pushTag(this);
		try {
			Enumeration children = element.getChildren().elements();
			while (children.hasMoreElements()) {
				Loader.run((TagElement) children.nextElement(), context);
			}
		} finally {
			context.popTag(this);
			context.popInput();
		}
	}

	private boolean matches(String errorCode) {
		String actual = errorCode == null ? "" : errorCode;
		for (String pattern : code.split(",")) {
			pattern = pattern.trim();
			if (pattern.equals("*") || pattern.equalsIgnoreCase(actual)) {
				return true;
			}
			if (pattern.endsWith("*") && actual.toLowerCase().startsWith(pattern.substring(0, pattern.length() - 1).toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
