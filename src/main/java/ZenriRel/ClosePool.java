package ZenriRel;

// Keeps the streams it opened so they can be closed together; streams report back when closed on their own.
abstract class ClosePool {

	abstract void removeReader(NotifyingInputStream reader);

	abstract void removeWriter(PooledOutputStream writer);

	public abstract void close() throws Exception;
}
