/*
 * Holds three stopwatches, a start time, three marks and a started flag. reset sets every mark and
 * the start time to -1 and resets the stopwatches.
 */
package ZenriRel;

public class TimingState
        implements Cloneable
{

    public TimingState()
    {
        timerA = new Stopwatch();
        timerB = new Stopwatch();
        timerC = new Stopwatch();
        reset();
    }

    public void reset()
    {
        started = false;
        markC = -1L;
        markB = -1L;
        markA = -1L;
        startTime = -1L;
        timerA.reset();
        timerB.reset();
        timerC.reset();
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // Shallow copy: the clone refers to the same Stopwatch objects as this one.
        return super.clone();
    }

    private boolean started;
    private Stopwatch timerA;
    private Stopwatch timerB;
    private Stopwatch timerC;
    private long startTime;
    private long markA;
    private long markB;
    private long markC;
}
