/*
 * Keeps a primary and a secondary string, both empty at the start and after reset; isEmpty is true
 * only when both are empty.
 */
package ZenriRel;

/**
 * Holds a pair of strings.
 */
public class PairHolder extends Message
{
	private String primary = "";
	private String secondary = "";


	public void setPrimary(String primary)
	{
		this.primary = primary;
	}

	public void setSecondary(String secondary)
	{
		this.secondary = secondary;
	}

	public void reset()
	{
		this.primary = "";
		this.secondary = "";
	}

	public boolean isEmpty()
	{
		return StringUtil2.isEmpty(primary) && StringUtil2.isEmpty(secondary);
	}

}
