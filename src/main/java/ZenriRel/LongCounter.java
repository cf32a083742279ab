package ZenriRel;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Simple counter with long values.
 * 
 *
 */
public class LongCounter {
	/**
	 * AtomicLong lets several threads add to, read and reset the total without extra locking.
	 */
	private AtomicLong total = new AtomicLong(0);
	
	/**
	 * Constructor 
	 */
	public LongCounter () {}
	
	/**
	 * Increments the counter.
	 * 
	 * @param a_val		Value to be added. 
	 */
	public void add(long a_val) {
		total.addAndGet(a_val);
	};
	
	/**
	 * @return	the total.
	 */
	public long getTotal () {
		return total.get();
	}
	
	/**
	 * Resets the counter
	 */
	public void reset () {
		total.set(0);
	}
} /* LongCounter */
