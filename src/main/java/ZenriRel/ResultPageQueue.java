/*
 * A bounded hand-off of record pages from a producer to a consumer. initialize must run first,
 * because it creates both lists, the lower-cased column index and the page offsets. A producer
 * borrows a record, recycled or newly built, fills it and releases it into pendingItems, blocking
 * while that list holds capacity or more; the consumer removes records with take, and offer
 * returns used ones for reuse. availableItems is guarded by readLock and pendingItems by
 * writeLock, and both waiting loops sleep on writeLock in 20 ms timed waits.
 */
package ZenriRel;

import java.util.HashMap;
import java.util.LinkedList;

public class ResultPageQueue implements PageQueue {
	private final Object readLock = new Object();

	private final Object writeLock = new Object();

	private LinkedList availableItems;

	private LinkedList pendingItems;

	private final int capacity;

	private final ConnectionContext statusReporter;

	private int pageSize;

	private String[] columnNames;

	private boolean closed = false;

	private HashMap<String, Integer> columnIndex;

	private int[] pageOffsets = null;

	public ResultPageQueue(int size, ConnectionContext reporter) {
		// A size of zero or below falls back to 500 pending pages.
		this.capacity = size > 0 ? size : 500;
		this.statusReporter = reporter;
	}

	public boolean hasPendingItems() {
		// True once initialize has run, whether or not anything is queued; clear empties the list
		// but keeps it.
		return pendingItems != null;
	}

	public void initialize(int count, String[] colNames) throws ParseException {

		availableItems = new LinkedList();

		this.columnNames = colNames;
		int length = columnNames.length;

		columnIndex = new HashMap();

		for ( int i = 0; i < length; ++i ) {
			// Keys are lower-cased, so names differing only in case collide and the later index
			// wins.
			columnIndex.put(columnNames[i].toLowerCase(), i);
		}

		if ( length > 0 ) {

			// Integer division: 1000 values over 3 columns gives pageSize 333 with offsets 0, 3,
			// ..., 996, and the remainder is dropped.
			pageSize = count / length;

			pageOffsets = new int[pageSize];

			for ( int i = 0; i < pageSize; ++i ) {
				pageOffsets[i] = ( i * length );
			}

		} else {
			pageSize = 0;
		}

		pendingItems = new LinkedList();
	}

	public PooledRecord borrow() throws ParseException {

		synchronized (readLock) {

			if ( availableItems.size() == 0 ) {
				// The pool is empty, so a fresh record is built; the number of records created has
				// no limit here.
				return new RecordFactory(this, columnNames, columnIndex, pageSize, pageOffsets);
			}

			PooledRecord pr = (PooledRecord) availableItems.poll();

			// Recycled records are reset here rather than in offer.
			pr.reset();
			return pr;
		}
	}

	public void release(PooledRecord pr) throws ParseException {

		// The wait happens before taking writeLock, so a blocked producer does not hold the lock
		// the consumer needs to drain.
		waitForDrain();

		synchronized (writeLock) {

			addResult(pr);
		}
	}

	@Override
	public ResultRecord take(int timeout) throws ParseException {

		long currTime = System.currentTimeMillis();
		// Deadline for a positive timeout. A timeout of 0 polls once, and a negative one waits
		// until a record arrives.
		long longTime = currTime + (long) timeout;

		while (true) {
			ResultRecord r = pollResult();

			if ( r != null || closed ) {
				return r;
			}

			if ( timeout == 0 ) {
				break;
			}

			if ( timeout > 0 ) {

				long curr = System.currentTimeMillis();

				if ( curr - longTime > 0L ) {
					break;
				}
			}

			synchronized (writeLock) {
				// wait releases writeLock for up to 20 ms. With a 100 ms timeout this gives
				// roughly five polls before null is returned.
				waitQuietly(writeLock, 20);
			}
		}

		return null;
	}

	@Override
	public boolean hasResults() throws ParseException {

		synchronized (writeLock) {

			// Before initialize there is no list, which counts as no results.
			if ( pendingItems == null ) {
				return false;
			}
			return pendingItems.size() > 0;
		}
	}

	@Override
	public void offer(PooledRecord pr) throws ParseException {

		synchronized (readLock) {
			// Records go back without a reset; borrow resets them when they are reused.
			availableItems.add(pr);
		}
	}

	@Override
	public void clear() throws ParseException {

		synchronized (readLock) {

			if ( availableItems != null ) {
				availableItems.clear();
			}
		}

		synchronized (writeLock) {

			if ( pendingItems != null ) {
				pendingItems.clear();
			}
		}
	}

	private ResultRecord pollResult() {

		synchronized (writeLock) {

			int size = pendingItems.size();

			if ( size == 0 ) {
				return null;
			}

			ResultRecord r = (ResultRecord) pendingItems.poll();

			return r;
		}
	}

	private void addResult(PooledRecord pr) {
		pendingItems.add(pr);
	}

	// 保留中のページ数が上限を下回るまで待機し、中断・再開をログに記録する
	private void waitForDrain() {

		boolean wait = false;
		StringBuilder sb = new StringBuilder();

		while (true) {

			if ( pendingItems.size() < capacity ) {

				if ( wait ) {

					sb.setLength(0);

					// A resume line is logged only if a suspend was logged earlier in this call.
					sb.append("[Download resume] ").append(pendingItems.size()).append("/").append(capacity)
							.append("(pages)");

					statusReporter.getLogger().log(5, LogCategory.DOWNLOAD,
							sb.toString());
				}

				break;
			}

			synchronized (writeLock) {
				waitQuietly(writeLock, 20);
			}

			if ( !wait ) {

				sb.setLength(0);

				// Logged once per wait, for example "[Download suspend] 500/500(pages)" at the
				// default capacity.
				sb.append("[Download suspend] ").append(pendingItems.size()).append("/")
						.append(capacity).append("(pages)");

				statusReporter.getLogger().log(5, LogCategory.DOWNLOAD,
						sb.toString());
				wait = true;
			}
		}
	}

	private void waitQuietly(Object lock, int time) {

		try {
			lock.wait(time);
		} catch ( InterruptedException ex ) {
			// The interrupt is logged and swallowed, so the calling loop simply checks again.
			LogUtil.log(ex);
		}
	}
}
