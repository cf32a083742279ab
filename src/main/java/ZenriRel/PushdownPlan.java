package ZenriRel;

import java.util.Hashtable;
import java.util.List;

// How much of a statement the data source runs itself: Complete, Partial or None, with the items and clauses the driver must compute and the values kept for rewritten conditions.
public class PushdownPlan implements QueryContext2
{
	private Completeness completeness;
	private List<Object> items;
	private Hashtable<ClauseType, List<Object>> clauses;
	private Hashtable<Object, Object> values;

	public PushdownPlan(Completeness completeness)
	{
		this.completeness = completeness;
	}

	public Completeness getCompleteness()
	{
		return completeness;
	}

	public void setCompleteness(Completeness completeness)
	{
		this.completeness = completeness;
	}

	public void setItems(List<Object> items)
	{
		this.items = items;
	}

	public void setClauses(Hashtable<ClauseType, List<Object>> clauses)
	{
		this.clauses = clauses;
	}

	public void setValues(Hashtable<Object, Object> values)
	{
		this.values = values;
	}

	@Override
	public Completeness getQuery()
	{
		return completeness;
	}

	@Override
	public List<Object> getParams()
	{
		return items;
	}

	@Override
	public Hashtable<ClauseType, List<Object>> getParamsByField()
	{
		return clauses;
	}

	@Override
	public Hashtable<Object, Object> getOptions()
	{
		return values;
	}
}
