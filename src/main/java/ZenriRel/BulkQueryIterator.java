/*
 * Throttles concurrent bulk reads by pairing a fair semaphore, keyed by connection plus cursor id,
 * with a slot pool keyed by connection alone. Both are held in static tables that every instance
 * shares. open() takes a permit and then a slot, passes the slot number to the procedure as
 * "iterator@key", and opens a callback or procedure iterator. readAll() drains that iterator and
 * cancel() aborts it, and both hand the slot and permit back. Static helpers list a connection's
 * released entries, drop one request's semaphore, or clear a connection's state.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Iterator that limits the number of concurrent reads per connection with semaphores
 * and assigns each opened iterator a slot from the connection's pool.
 */
public class BulkQueryIterator extends IteratorBase {
	/**
	 * Slot pools keyed by the "_userconnection" property, so all cursors on one connection draw
	 * from the same pool.
	 */
	private static Hashtable<String, SlotPool> iteratorCache = new Hashtable<String, SlotPool>();
	/**
	 * Semaphores keyed by "connection:cursorId". The first acquirer's thread limit fixes the
	 * permit count, and later callers reuse that semaphore whatever limit they pass.
	 */
	private static Hashtable<String, Semaphore> semaphores = new Hashtable<String, Semaphore>();
	private String cursorId;
	private ResultIterator iterator;
	private NodeVisitor2 callback;
	private int slot;

	public BulkQueryIterator(ProcedureLookup procedureLookup, ApiRequest apiRequest, Object proc, Hashtable inpsrc,
	    RequestInfo cursorInfo, NodeVisitor2 callback) {
		super(procedureLookup, apiRequest, proc, inpsrc);
		this.callback = callback;
		if (cursorInfo != null) {
			cursorId = cursorInfo.getId();
		} else {
			// With no cursor info the tag becomes "connection:", so all such iterators on a
			// connection share one semaphore.
			cursorId = "";
		}
	}

	/**
	 * Acquires a slot for the connection and opens the underlying result iterator.
	 */
	@Override
	public void open() throws Exception {
		// May block for up to 120 seconds and throws on timeout or interrupt, before any iterator
		// exists.
		slot = acquireSlot(provider, cursorId, getMaxThreads());
		Hashtable<String, String> props = null;
		ProcedureSchema procSchema = null;
		if (procedure instanceof String) {
			procSchema = procedures.getSchema((String) procedure);
		}
		// The slot key is written only when a schema is found or the procedure is a Callback. When
		// inputs is given, the key goes into that caller-supplied table. Otherwise iterator stays
		// null and readAll returns an empty list.
		if (procSchema != null || procedure instanceof Callback) {
			props = inputs;
			if (props == null)
				props = new Hashtable<String, String>();
			props.put("iterator@key", slot + "");
		}
		if (procedure instanceof Callback)
			iterator = procedures.openCallbackIterator(request, (Callback) procedure, props, callback);
		else if (procSchema != null)
			iterator = procedures.openProcedureIterator(request, procSchema, props, callback);

		if (iterator != null) {
			// Queue size falls back to 5000 rows when the connection setting is absent.
			iterator.setQueueSize(getSettings().getInt(ConnectionProperty.ParallelPageProviderQueueSize, 5000));
			iterator.setOverflowPolicy(1);
			iterator.setTimeoutSeconds(-1);
			if (callback instanceof IndexListener) {
				iterator.setListener((IndexListener) callback);
			}
		}
	}

	@Override
	public List<PropertyMap> readAll() throws ApiException3 {
		try {
			List<PropertyMap> result = new ArrayList<PropertyMap>();
			if (iterator == null) {
				return result;
			}
			// Rows are gathered until the iterator reports finished or no more rows. The finally
			// block returns the slot even if reading throws.
			while (!iterator.isFinished() && iterator.hasMore(-1)) {
				result.add(iterator.getNextRow());
			}
			return result;
		} finally {
			releaseSlot(provider, cursorId, slot);
		}
	}

	@Override
	public void cancel() {
		try {
			if (iterator != null && !iterator.isFinished()) {
				// An unfinished iterator is failed with an abort exception before the slot is
				// returned. Any ApiException3 from releasing is swallowed, so cancel does not
				// throw it.
				iterator.fail(new IteratorAbortedException(null));
			}
			releaseSlot(provider, cursorId, slot);
		} catch (ApiException3 e) {
		}
	}

	/**
	 * Throws when the connection property is missing. Returns an empty list when the connection
	 * has no pool yet.
	 */
	public static ArrayList<String> pendingEntries(ProviderApi provider) throws ApiException3 {
		String key = provider.getProperty("_userconnection");
		if (Strings.isNullOrEmpty(key)) {
			throw StatementErrors.create(ErrorCategory.RSB,
			    "Unknown connection: _userconnection is not defined");
		}
		synchronized (iteratorCache) {
			if (iteratorCache.containsKey(key)) {
				SlotPool pool = iteratorCache.get(key);
				return pool.collectReleased();
			}
		}
		return new ArrayList<String>();
	}

	private int getMaxThreads() throws ApiException3 {
		StatementHandle tracker = (StatementHandle) request.getAttribute("statement");
		if (tracker != null)
			return tracker.getOptions().getMaxThreads();
		// Without a statement handle, MaxThreads defaults to 5 and is floored at 1, so "0" yields
		// 1. The handle's value is used unfloored.
		return Math.max(Strings.parseInt(provider.getProperty("MaxThreads"), 5), 1);
	}

	private static int acquireSlot(ProviderApi provider, String reqId, int maxThread) throws ApiException3 {
		Object tag = null;
		String key = provider.getProperty("_userconnection");
		if (Strings.isNullOrEmpty(key)) {
			throw StatementErrors.create(ErrorCategory.RSB,
			    "Unknown connection: _userconnection is not defined");
		}
		tag = key + ":" + reqId;
		Semaphore semaphore;
		synchronized (semaphores) {
			if (!semaphores.containsKey(tag)) {
				semaphore = new Semaphore(maxThread, true);
				semaphores.put((String) tag, semaphore);
			} else {
				semaphore = semaphores.get(tag);
			}
		}
		SlotPool pool = null;
		synchronized (iteratorCache) {
			if (!iteratorCache.containsKey(key)) {
				pool = new SlotPool();
				iteratorCache.put(key, pool);
			} else {
				pool = iteratorCache.get(key);
			}
		}
		try {
			// The semaphore is fair, so waiters get permits in arrival order.
			if (!semaphore.tryAcquire(1, 120000, TimeUnit.MILLISECONDS)) {
				throw StatementErrors.create(ErrorCategory.RSB,
				    "Timeout when acquiring iterator semaphore.");
			}
		} catch (InterruptedException ie) {
			LogUtil.log(ie);
			throw StatementErrors.wrap(ErrorCategory.RSB, ie,
			    "Failed to acquire iterator semaphore.", new Object[0]);
		}
		// The permit is taken first, so at most maxThread callers per tag reach the pool at once.
		return pool.acquireSlot();
	}

	private static void releaseSlot(ProviderApi provider, String reqId, int id) throws ApiException3 {
		Semaphore semaphore = null;
		String key = provider.getProperty("_userconnection");
		String tag = key + ":" + reqId;
		synchronized (semaphores) {
			if (semaphores.containsKey(tag))
				semaphore = semaphores.get(tag);
		}
		// The slot goes back to the pool before the permit is released, so a woken waiter finds it
		// free.
		synchronized (iteratorCache) {
			if (iteratorCache.containsKey(key)) {
				SlotPool pool = iteratorCache.get(key);
				pool.releaseSlot(id);
			}
		}
		if (semaphore != null)
			semaphore.release(1);
	}

	/**
	 * Clears the cached objects associated with a connection
	 */
	public static void clearConnection(ProviderApi provider) {
		String key = provider.getProperty("_userconnection");
		synchronized (semaphores) {
			String id;
			// Removes every semaphore tagged with this connection. Pools are reset, not removed,
			// so later acquires reuse them.
			for (Enumeration<String> keys = semaphores.keys(); keys.hasMoreElements(); id = null) {
				id = (String) keys.nextElement();
				if (id.startsWith(key + ":")) {
					semaphores.remove(id);
				}
			}
		}
		synchronized (iteratorCache) {
			for (Enumeration<String> ids = iteratorCache.keys(); ids.hasMoreElements();) {
				String id = (String) ids.nextElement();
				// slot pools are keyed by the connection alone
				if (id.equals(key)) {
					iteratorCache.get(id).reset();
				}
			}
		}
	}

	public static void removeIterator(ProviderApi provider, String requestId) {
		String key = provider.getProperty("_userconnection");
		String tag = key + ":" + requestId;
		synchronized (semaphores) {
			if (semaphores.containsKey(tag))
				semaphores.remove(tag);
		}
		synchronized (iteratorCache) {
			if (iteratorCache.containsKey(key)) {
				SlotPool pool = iteratorCache.get(key);
				// After the request's semaphore is dropped, the pool reclaims the slots it holds
				// as released.
				pool.reclaimReleased();
			}
		}
	}

}
