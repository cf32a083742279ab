package ZenriRel;

import java.util.HashMap;

// Named values of a parser state, cleared between runs.
class StateData extends HashMap<String, String>
{
	public void reset()
	{
		clear();
	}
}
