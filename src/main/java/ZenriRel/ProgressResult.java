package ZenriRel;

// Counts of a bulk transfer at one moment: items waiting, items in running batches and items done.
public class ProgressResult
{
	private int pending;
	private int running;
	private int done;

	void set(int pending, int running, int done)
	{
		this.pending = pending;
		this.running = running;
		this.done = done;
	}

	public int getTotal()
	{
		return pending + running + done;
	}
}
