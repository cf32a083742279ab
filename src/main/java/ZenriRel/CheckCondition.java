/*
 * CHECK-type constraint that carries the condition element it tests; the base constructor receives
 * null as its second argument.
 */
package ZenriRel;

public class CheckCondition extends Constraint
{
	private AbstractElement condition = null;

	public CheckCondition(AbstractElement condition)
	{
		super(ConstraintType.CHECK, null);
		this.condition = condition;
	}

	public AbstractElement getCondition()
	{
		return condition;
	}
}
