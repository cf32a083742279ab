/*
 * Ordered list of ArgumentSpec entries. add returns the list so calls can be chained. Lookups
 * normalize the given name with NameUtils and match it against each spec's long or short name.
 */
package ZenriRel;

import java.util.Vector;

public class FieldList
{
	private Vector<ArgumentSpec> items = new Vector<>();
	public FieldList add(ArgumentSpec spec)
	{
		items.add(spec);
		return this;
	}
	public Vector<ArgumentSpec> getItems() { return items; }

	public boolean containsName(String name)
	{
		name = NameUtils.normalize(name);
		for (ArgumentSpec s : items)
		{
			if (name.equals(s.getLongName()) || name.equals(s.getShortName()))
				return true;
		}
		return false;
	}
	/**
	 * Returns the first match in insertion order, or null when no spec matches.
	 */
	public ArgumentSpec findByName(String name)
	{
		name = NameUtils.normalize(name);
		for (ArgumentSpec s : items)
		{
			if (name.equals(s.getLongName()) || name.equals(s.getShortName()))
				return s;
		}
		return null;
	}
}
