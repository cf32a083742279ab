/*
 * Handles the set tag, which writes a value into an item attribute, sets a namespace on an item,
 * or merges another item into it. The item, attr, value, ns and copyfrom attributes are compiled
 * into TemplateParser expressions by init. process pushes location and tag on the context and runs
 * applyAttribute, which resolves the target item, evaluates the value and writes it. The value
 * comes from the value attribute or, when absent, from output captured while the child tags run.
 */
package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class XslAttributeElement implements TagHandler {
	private TemplateParser attrExpr;
	private TemplateParser copyExpr;
	private TemplateParser itemExpr;
	private TemplateParser nsExpr;
	protected TagElement node;
	protected String valueText;
	private String name = null;

	public XslAttributeElement(TagElement node)
		throws LocatedException {
		this.node = node;

		name = ATTR_NAMES.resolveName(node);

		String attr = null;
		String item = null;
		String value = null;
		String copyfrom = null;
		String ns = null;

		int i = 0;
		Enumeration e = node.attributes.elements();
		while (e.hasMoreElements()) {
			TagAttribute attrib = (TagAttribute) e.nextElement();

			String attribName = attrib.getName();
			String attribValue = attrib.getValue();

			if (attribName.equals("item")) {
				item = attribValue;
			} else if (attribName.equals("attr")) {
				attr = attribValue;
			} else if (attribName.equals("value")) {
				value = attribValue;
			} else if (attribName.equals("ns")) {
				ns = attribValue;
			} else if (attribName.equals("copyfrom")) {
				copyfrom = attribValue;
			} else {
				// Any attribute outside item, attr, value, ns and copyfrom is rejected when the
				// tag is parsed.
				throw new LocatedException(getName(), "Unknown attribute \"" + attribName + "\".", node);
			}

			i++;
		}

		init(item, attr, value, ns, copyfrom);
	}

	/**
	 * Programmatic form: node stays null, so content can only come from the value text, and with
	 * no value it is empty.
	 */
	public XslAttributeElement(String name, String item, String attr, String value, String ns, String copyfrom)
		throws LocatedException {
		this.name = name;
		init(item, attr, value, ns, copyfrom);
	}

	private void init(String item, String attr, String value, String ns, String copyfrom)
		throws LocatedException {
		if (item != null) {
			this.itemExpr = new TemplateParser(item, node);
		}

		if (attr != null) {
			this.attrExpr = new TemplateParser(attr, node);
		}

		if (value != null) {
			this.valueText = value;
		}

		if (ns != null) {
			nsExpr = new TemplateParser(ns, node);
		}

		if (copyfrom != null) {
			copyExpr = new TemplateParser(copyfrom, node);
		}

		//one or both of the attibutes item or attr should be specified.
		if (this.attrExpr == null && this.itemExpr == null) {
			throw new LocatedException(getName(), "The 'attr' or the 'item' parameter  must be specified.", node);
		}

		if (this.copyExpr != null && this.attrExpr != null) {
			throw new LocatedException(getName(), "You cannot copy an item into an attribute.", node);
		}
	}

	@Override
	public void process(ExecutionContext ctx)
		throws ApiException3 {

		ctx.pushLocation(node.location);

		//push this element on the execution stack for better error locations.
		ctx.pushTag(this);

		try {
			//Specific implementation of the logic
			applyAttribute(this, ctx);
		} catch (ApiException3 e) {
			// Failures are recorded against this element and rethrown, and the tag is popped
			// whether or not one occurs.
			ctx.recordError(this, e);
			throw e;
		} finally {
			ctx.popTag(this);
		}
	}

	/**
	 * Tag names this handler answers to, resolved in the node constructor to set name.
	 */
	static final ProviderNames ATTR_NAMES = new ProviderNames("set", "rsb:set", "api:set", "arc:set");

	public static void applyAttribute(XslAttributeElement attrElem, ExecutionContext ctx)
		throws ApiException3 {

		String itemName = null;

		//it is attr itself that must be set. If the attr has a '.' in it
		//with itemExpr not being set, then that part is an item name.
		RsbItem tempItem = null;

		// The target is the item named by item when given, otherwise the context's current item.
		if (attrElem.itemExpr != null) {
			//item name is specified separately - ignore the '.' in  attr, if there.
			String name = attrElem.itemExpr.evaluate(ctx);
			tempItem = ctx.getItem(name);
		} else {
			//use the current item.
			tempItem = ctx.getCurrentItem();
		}

		String attrName = null;

		if (attrElem.attrExpr != null) {
			attrName = attrElem.attrExpr.evaluate(ctx);
		}

		if (attrName != null) {
			// Content is evaluated only when an attribute name is present, so ns or copyfrom alone
			// never run the child tags.
			String attrValue = attrElem.evaluateContent(ctx);

			int dot = attrName.indexOf('.');
			// An item named both through item and through a dotted attr is rejected.
			if (attrElem.itemExpr != null && dot != -1) {
				//item passed as well as attr has dot in it.
				throw new LocatedException(
					attrElem.getName(),
					"You can either specify an item name using the item parameter or as part of the attr not both. Item parameter specified is "
						+ attrElem.itemExpr.evaluate(ctx)
						+ " and attr parameter specified is "
						+ attrName
						+ ".",
					attrElem.node);
			}

			// A dotted attr names its own item, split at the first dot: "row.id" sets "id" on item
			// "row", and "a.b.c" sets "b.c" on item "a".
			if (dot != -1) {
				//item and attr name both passed in attr.
				RsbItem tItem = ctx.getItem(attrName.substring(0, dot));
				tItem.putValue(attrName.substring(dot + 1), attrValue);
			} else {
				tempItem.putValue(attrName, attrValue);
			}
		}

		if (attrElem.nsExpr != null) {
			Namespace ns = new Namespace(attrElem.nsExpr.evaluate(ctx));
			if (ns == null) {
				throw new LocatedException(attrElem.getName(), "Invalid namespace: " + attrElem.nsExpr.evaluate(ctx), attrElem.node);
			}
			// The namespace prefix and uri become a property on the target item.
			tempItem.setProperty(ns.prefix, ns.uri);
		}

		if (attrElem.copyExpr != null) {
			String copyItemName = attrElem.copyExpr.evaluate(ctx);

			RsbItem item = ctx.findItem(copyItemName);
			if (item == null) {
				//throw error from here.
				throw new LocatedException(attrElem.getName(), "The item " + attrElem.copyExpr.evaluate(ctx) + " does not exist.", attrElem.node);
			}
			// The found item is merged into the target item after any attribute and namespace
			// writes.
			tempItem.mergeFrom(item, true);
		}
	}

	protected String evaluateContent(ExecutionContext ctx)
		throws ApiException3 {

		String attrContent = "";

		// Child-content path: output is swapped for a buffer, so anything the children write
		// becomes the attribute text instead of page output.
		if (valueText == null && node != null) {
			OutputStream prev = null;
			try {

				ByteArrayOutputStream newOut = new ByteArrayOutputStream();
				prev = ctx.getOutput();

				ctx.setOutput(newOut);
				Enumeration e = node.getChildren().elements();
				while (e.hasMoreElements()) {
					TagElement node = (TagElement) e.nextElement();

					TagHandler elem = (TagHandler) node.handler;
					if (elem != null) {
						elem.process(ctx);
					}
				}

				attrContent = ByteConverter.toText(newOut.toByteArray());
			} finally {
				// Restoring in finally puts the caller's output back even when a child tag throws.
				ctx.setOutput(prev);
			}
		} else {
			if (valueText != null) {
				// A literal value is itself a template, parsed and evaluated against the context
				// on every run.
				attrContent = new TemplateParser(this.valueText, node).evaluate(ctx);
			}
		}

		return attrContent;
	}

	public String getName() {
		return this.name;
	}
}
