/*
 * Abstract base storing a name, a description and a Target; each setter assigns its value as
 * given, null included.
 */
package ZenriRel;

abstract class BaseTarget 
{
	protected String name;
	protected Target target;
	protected String description;
	
	public void setTarget(Target target)
	{
		this.target = target;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
}
