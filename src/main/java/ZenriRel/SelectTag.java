/*
 * Select or switch tag: it evaluates one value, either from a value expression or from an item
 * attribute reference, and runs every child case whose matcher accepts it. If no case matched, it
 * runs a default tag chosen during visit. Variables are cloned around the run and released in
 * finally, a BreakException leaves the select, and errors are recorded on the context before being
 * rethrown.
 */
package ZenriRel;

import java.util.Enumeration;

public class SelectTag implements NodeVisitor, TagHandler {
	
	final static ProviderNames SELECT_NAMES = new ProviderNames("select", "rsb:select", "api:select", "arc:select", "switch");
	
	private String name = null; // Name to run case rules
	private TemplateParser valueExpression;
	private TemplateParser attrExpression;
	private ElementNode2 nestedTag; // Default tag run when no case matches
	private TagElement parentTag;
	
	public SelectTag(TagElement tag) throws LocatedException {
		parentTag = tag;
		this.name = SELECT_NAMES.resolveName(tag);
		
		// Read tag parameters
		int argCount = 0;
		Enumeration paramList = parentTag.attributes.elements();
		while(paramList.hasMoreElements()) {
			TagAttribute child = (TagAttribute)paramList.nextElement();
			String attrName = child.getName();
			String attrValue = child.getValue();
			
			// Only value and attr are accepted; any other attribute throws, and after the loop
			// exactly one of the two must be set.
			if (attrName.equalsIgnoreCase("value")) {
				// Value expression
				valueExpression = new TemplateParser(attrValue, parentTag);
			} else if (attrName.equalsIgnoreCase("attr")) {
				// Attribute reference
				attrExpression = new TemplateParser(attrValue, parentTag);
			} else {
				throw new LocatedException(getName(), "Unknown attribute " + attrName + ".", parentTag);
			}
			argCount++;
		}
		
		// Value or attribute must be specified! 
		if (valueExpression == null && attrExpression == null) {
			throw new LocatedException(getName(), "The parameter value OR attr must be specified for " + getName() + ".", parentTag);
		} else if (valueExpression != null && attrExpression != null) { 
			throw new LocatedException(getName(), "Both value OR attr cannot be specified for " + getName() + ".", parentTag);			
		}
	}
	
	@Override
	public void process(ExecutionContext context) throws ApiException3 {
		boolean matched = false;
		// Clone variables
		context.cloneVariables(parentTag.variables);
		context.pushTag(this);
		
		try {
			String value = evaluateExpression(this, context);
			try {
				// A null value skips all cases, but the default tag still runs because nothing
				// matched.
				if (value != null) {
					// Run every matching case statement
					Enumeration node = parentTag.getChildren().elements();
					while (node.hasMoreElements()) {
						TagElement nd = (TagElement)node.nextElement();
						if (nd.handler instanceof ValueMatcher) {
							ValueMatcher vs = (ValueMatcher)nd.handler;
							// Matching does not stop at the first case: each matching case runs,
							// and a continue inside one moves on to the next.
							if (vs.matches(value, context)) {
								try {
									matched = true;
									vs.process(context);
								} catch(ContinueOutsideLoopException cnt) {
									// Continue with the next case
								}
							}
						}
					}
				}

				// Match not found	
				if (!matched && nestedTag != null)
					nestedTag.process(context);
				
			} catch(BreakException brk) {
				// Break leaves the select
			}
		} catch(ApiException3 ex){
			// The error is recorded against this tag before it is rethrown, and the finally block
			// still releases the variables.
			context.recordError(this, ex);
			throw ex;
		} finally {		
			// Pop variable clone - releases clone for other threads
			context.releaseVariables(this);
		}
	}
	
	public static String evaluateExpression(SelectTag select, ExecutionContext context) throws ApiException3 {
		String value = null;
		
		if (select.valueExpression != null) {
			value = select.valueExpression.evaluate(context);
		} else {
			value = select.attrExpression.evaluate(context);
			// An attr result such as "item.field" looks up item and reads field; without a dot,
			// dotIdx + 1 is 0, so the whole name is read from the current item.
			int dotIdx = value.indexOf('.');
			if (dotIdx != -1) {
				// Find object on context
				value = context.findItem(value.substring(0, dotIdx)).getValue(value.substring(dotIdx + 1));
			} else {
				// Find value on global context
				value = context.getCurrentItem().getValue(value.substring(dotIdx + 1));
			}
		}
		return value;
	}
	
	@Override
	public void visit(TagElement node) {
		// A child with an ElementNode2 handler is taken out of the children, so the case loop
		// skips it, and kept as the default.
		if (node.handler instanceof ElementNode2) {
			parentTag.removeChild((TagElement)node);
			nestedTag = (ElementNode2)node.handler;
		}		
	}

	public String getName() {
		return name;
	}
}
