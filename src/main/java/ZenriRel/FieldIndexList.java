package ZenriRel;

// Typed list of the field ID / stream position entries of a record layout.
class FieldIndexList extends BaseList
{
	static class Entry
	{
		int fieldId;
		int position;
	}

	public Entry get(int i)
	{
		return (Entry) this.items.get(i);
	}
}
