package ZenriRel;

// A condition joining two conditions with AND or OR.
public interface CompoundCriterionMarker
{
	AbstractElement getLeft();

	AbstractElement getRight();
}
