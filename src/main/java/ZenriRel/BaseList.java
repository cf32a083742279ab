package ZenriRel;

import java.util.ArrayList;

class BaseList
{
	protected ArrayList<Object> items = new ArrayList<>();

	public int size()
	{
		return items.size();
	}

	public void add(Object item)
	{
		items.add(item);
	}
}
