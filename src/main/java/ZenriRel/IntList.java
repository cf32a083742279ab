package ZenriRel;

/**
 * Indexed list of ints.
 */
class IntList extends BaseList
{

	/**
	 * Returns an int at a specific index in the list.
	 * 
	 * @param index The index of the element requested.
	 */
	public int getInt(int index)
	{
		// An element that is not an Integer fails the cast, and a null element fails on unboxing.
		Object temp = items.get(index);
		return (Integer) temp;
	}
	
	/**
	 * Returns a boolean indicator if this list contains the specified
	 * int value.
	 * 
	 * @param value The int searched for in this list.
	 */
	public boolean containsInt(int value)
	{
		// Linear scan that stops at the first match.
		boolean result = false;
		for(int i = 0; i < this.size(); i++)
		{
			if (this.getInt(i) == value)
			{
				result = true;
				break;
			}
		}
		return result;
	}
}
