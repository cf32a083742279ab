/*
 * Receives byte ranges and reports its current position.
 */
package ZenriRel;

interface ByteSink
{
	
	public void write(byte[] buffer, int offset, int length);
	public long position();

}
