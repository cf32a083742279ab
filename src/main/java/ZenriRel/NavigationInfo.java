package ZenriRel;

import java.util.Vector;

// One navigation of an OData entity column, read from "Name:Target" entries separated by commas: its name, the entity it leads to, and multiplicity 0 when the target is written "Target*" (a collection).
public class NavigationInfo {
	public final String name;
	public final String target;
	public final int multiplicity;

	private NavigationInfo(String name, String target, int multiplicity) {
		this.name = name;
		this.target = target;
		this.multiplicity = multiplicity;
	}

	public static Vector parse(String relationships) {
		Vector result = new Vector();
		for (String entry : relationships.split(",")) {
			int colon = entry.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = entry.substring(0, colon).trim();
			String target = entry.substring(colon + 1).trim();
			boolean collection = target.endsWith("*");
			if (collection) {
				target = target.substring(0, target.length() - 1).trim();
			}
			if (!name.isEmpty() && !target.isEmpty()) {
				result.add(new NavigationInfo(name, target, collection ? 0 : 1));
			}
		}
		return result.isEmpty() ? null : result;
	}
}
