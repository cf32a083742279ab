/*
 * Adapts a ResultIterator to the batch-iterator and plain Iterator contracts, forwarding every
 * call to one delegate built in the constructor. Settings pass through unchanged, advance and
 * hasNext both ask for more rows from any position, and checked errors from the delegate become
 * runtime exceptions inside the iterator. Closing signals the delegate through its failure path
 * with no error.
 */
package ZenriRel;

import java.util.Iterator;

public class ResultCursor
	implements BatchIterator
{
	private ResultIterator delegate = null;

	public ResultCursor(ApiRequestContext source, ActionHandler statement, ConfigMap query)
		throws ApiException3
	{
		// The delegate is built once with two null arguments and false, and every method reads
		// through it.
		this.delegate = ResultIterator.create(
				source,
				statement,
				query,
				null,
				null,
				false);
	}

	@Override
	public void setQueueSize(int maxRows) throws ApiException3
	{
		this.delegate.setQueueSize(maxRows);
	}

	@Override
	public void setOverflowPolicy(int fetchSize) throws ApiException3 {
		this.delegate.setOverflowPolicy(fetchSize);
	}

	@Override
	public void setTimeoutSeconds(int batchSize) throws ApiException3 {
		this.delegate.setTimeoutSeconds(batchSize);
	}

	public ResultIterator getDelegate() {
		return this.delegate;
	}

	@Override
	public boolean advance() throws ApiException3 {
		// -1 asks whether any further row exists, whereas hasRowsFrom passes a caller-given index.
		return this.delegate.hasMore(-1);
	}

	@Override
	public boolean hasRowsFrom(int index) throws ApiException3 {
		return this.delegate.hasMore(index);
	}

	@Override
	public ConfigMap getConfig() throws ApiException3 {
		return this.delegate.getNextRow();
	}

	@Override
	public void fetchInto(ApiRequest r) throws ApiException3 {
		this.delegate.fetchInto(r);
	}

	@Override
	public void close() throws ApiException3 {
		// Ending goes through fail with a null error; no separate close is called on the delegate.
		this.delegate.fail((ApiException3) null);
	}

	@Override
	public Iterator<ConfigMap> iterator()
	{
		return new RowIterator();
	}

	/**
	 * Each iterator() call returns a new iterator over the same delegate, so all of them share one
	 * row position.
	 */
	class RowIterator
		implements Iterator
	{
		@Override
		public boolean hasNext()
		{
			try
			{
				return ResultCursor.this.delegate.hasMore(-1);
			} catch (ApiException3 e) {
				// Iterator methods cannot throw checked exceptions, so ApiException3 is wrapped in
				// RuntimeException.
				throw new RuntimeException(e);
			}
		}

		public ConfigMap currentRow()
		{
			try {
				return ResultCursor.this.delegate.getNextRow();
			} catch (ApiException3 e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void remove()
		{
			throw new RuntimeException("Remove is not supported.");
		}

		@Override
		public Object next()
		{
			return currentRow();
		}
	}
}
