package ZenriRel;

// A literal list of values, the right side of an IN condition.
public interface ListMarker
{
	AbstractElement[] getValues();
}
