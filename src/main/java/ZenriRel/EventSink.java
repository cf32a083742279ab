/*
 * Callback for leveled text messages and progress updates given as elapsed milliseconds with a
 * record count.
 */
package ZenriRel;

public interface EventSink {

	public void onMessage(int level, String message);

	public void onProgress(long millis, int recordCount);

}
