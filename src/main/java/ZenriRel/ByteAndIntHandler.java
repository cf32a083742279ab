/*
 * Callback pair receiving text at an int offset and numbers at a long offset.
 */
package ZenriRel;

public interface ByteAndIntHandler {
	public void handleText(int offset, String str);
	public void handleNumber(long offset, int value);
}
