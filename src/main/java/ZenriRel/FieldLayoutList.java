package ZenriRel;

// Typed list of the fields of a record layout, each with its width and type ID.
class FieldLayoutList extends BaseList
{
	static class Entry
	{
		int width;
		long typeId;
	}

	public Entry get(int i)
	{
		return (Entry) this.items.get(i);
	}
}
