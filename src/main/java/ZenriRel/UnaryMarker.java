package ZenriRel;

// A condition applying one operator (NOT) to a single condition.
public interface UnaryMarker
{
	AbstractElement getOperand();
}
