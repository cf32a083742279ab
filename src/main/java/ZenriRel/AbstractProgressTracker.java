package ZenriRel;

import java.util.Vector;

// Follows a bulk transfer: items wait, go out in batches of a set size, and end as done; progress goes to onProgress.
public abstract class AbstractProgressTracker<E, B, R extends ProgressResult> implements FlagArrayHandler
{
	protected final Object target;
	protected final B transfer;
	protected final int batchSize;

	protected AbstractProgressTracker(Object target, B transfer, int batchSize)
	{
		this.target = target;
		this.transfer = transfer;
		this.batchSize = batchSize;
	}

	protected abstract R createResult();

	protected abstract Vector getPendingItems();

	protected abstract Vector getPendingBatches();

	protected abstract Vector getDoneItems();

	protected String validateConfig(OptionReader props) throws ApiException
	{
		throw new ApiException(202, "Unknown config property name \"" + props.getPropertyName() + "\".");
	}

	public String config(String setting) throws ApiException
	{
		return validateConfig(new OptionReader(setting));
	}

	public void add(E item)
	{
		getPendingItems().add(item);
	}

	public Vector nextBatch()
	{
		Vector batch = new Vector();
		Vector pending = getPendingItems();
		while (!pending.isEmpty() && batch.size() < batchSize)
			batch.add(pending.remove(0));
		if (!batch.isEmpty())
			getPendingBatches().add(batch);
		return batch;
	}

	public void complete(Vector batch)
	{
		if (!getPendingBatches().remove(batch))
			return;
		getDoneItems().addAll(batch);
		R result = getResult();
		onProgress(result.getDone(), result.getTotal(), new boolean[] { false });
	}

	public R getResult()
	{
		int running = 0;
		for (Object batch : getPendingBatches())
			running += ((Vector) batch).size();
		R result = createResult();
		result.set(getPendingItems().size(), running, getDoneItems().size());
		return result;
	}
}
