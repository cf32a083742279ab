package ZenriRel;

// Aliases (such as namespace prefixes) with what each stands for (such as namespace URIs), kept as two parallel lists; a lookup searches the aliases and hands back the matching value.
public class AliasTable
{
	private final StringList aliases = new StringList();
	private final StringList values = new StringList();

	public void add(String alias, String value)
	{
		aliases.add(alias);
		values.add(value);
	}

	public void copyPrimaryTo(StringList target)
	{
		target.clear();
		target.addAll(aliases);
	}

	public void copySecondaryMissing(StringList target)
	{
		target.clear();
		target.addAll(values);
	}

	public static boolean findInTables(StringList aliases, StringList values, String alias, Stopwatch found)
	{
		for (int i = aliases.size() - 1; i >= 0; i--)
		{
			if (aliases.getString(i).equals(alias))
			{
				found.set(values.getString(i));
				return true;
			}
		}
		return false;
	}
}
