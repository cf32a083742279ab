package ZenriRel;

import java.util.Vector;
import java.util.regex.Pattern;

// The rsb:enum tag: runs its body once for each value of a list (split at its separator) or of a multi-valued attribute, with _index (from 1) and _value on the current item.
public class EnumNode implements TagHandler {
	private final TagElement element;

	public EnumNode(TagElement element) {
		this.element = element;
	}

	public void process(ExecutionContext context) throws ApiException3 {
		String list = null;
		String attr = null;
		String separator = ",";
		for (Object attribute : element.attributes) {
			TagAttribute tag = (TagAttribute) attribute;
			if (tag.getName().equalsIgnoreCase("list")) {
				list = new TemplateParser(tag.getValue(), element).evaluate(context);
			} else if (tag.getName().equalsIgnoreCase("attr")) {
				attr = new TemplateParser(tag.getValue(), element).evaluate(context);
			} else if (tag.getName().equalsIgnoreCase("separator")) {
				separator = tag.getValue();
			}
		}
		Vector values = new Vector();
		if (!Strings.isNullOrEmpty(list)) {
			for (String value : list.split(Pattern.quote(separator), -1)) {
				values.add(value);
			}
		} else if (attr != null) {
			int dot = attr.indexOf('.');
			RsbItem item = dot < 0 ? context.getCurrentItem() : context.findItem(attr.substring(0, dot));
			Vector found = item == null ? null : item.lookupValues(dot < 0 ? attr : attr.substring(dot + 1), false);
			if (found != null) {
				values.addAll(found);
			}
		}
		RsbItem current = context.getCurrentItem();
		for (int i = 0; i < values.size(); i++) {
			current.setRaw("_index", String.valueOf(i + 1));
			current.setRaw("_value", values.get(i) == null ? null : values.get(i).toString());
			for (Object child : element.getChildren()) {
				Loader.run((TagElement) child, context);
			}
		}
	}
}
