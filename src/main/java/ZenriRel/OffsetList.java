package ZenriRel;

// Typed list of the stream offsets of a record layout.
class OffsetList extends BaseList
{
	public long get(int i)
	{
		return ((Long) this.items.get(i)).longValue();
	}

	public boolean isEmpty()
	{
		return this.items.isEmpty();
	}
}
