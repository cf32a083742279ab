package ZenriRel;

import java.util.Vector;

// Base of a bulk-transfer progress listener: subclasses keep the item lists and check config names.
public abstract class AbstractProgressTracker<E, B, R extends ProgressResult> implements FlagArrayHandler
{
	protected AbstractProgressTracker(Object target, B transfer, int batchSize)
	{
	}

	protected abstract R createResult();

	protected abstract Vector getPendingItems();

	protected abstract Vector getPendingBatches();

	protected abstract Vector getDoneItems();

	protected String validateConfig(OptionReader props) throws ApiException
	{
		throw new ApiException(202, "Unknown config property name \"" + props.getPropertyName() + "\".");
	}
}
