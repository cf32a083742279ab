/*
 * Holds transfer byte counters, timing buffers and a histogram, all cleared by reset, which the
 * constructor calls.
 */
package ZenriRel;

public class TransferStats implements Cloneable
{
	private long				bytesIn;
	private long				bytesOut;
	private long				startTime;
	private long				endTime;
	private long				maxTime;
	private long				errors;
	private LongBuffer		timings		= new LongBuffer();
	private int					status;
	private StringList			histogram	= new StringList();
	private LongBuffer		samples		= new LongBuffer();

	public TransferStats()
	{
		this.reset();
	}
	
	public void reset()
	{
		this.bytesIn	= 0;
		this.bytesOut	= 0;
		// -1 marks start time, max time and status as not yet set.
		this.startTime	= -1;
		this.endTime	= 0;
		this.maxTime	= -1;
		this.errors		= 0;
		this.status		= -1;
		this.histogram.clear();
		this.timings.reset();
		this.samples.reset();
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies fields shallowly, so the clone shares the buffers and the histogram
		// list.
		return super.clone();
	}
	
}
