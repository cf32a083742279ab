/*
 * A named java.util.Timer whose shutdown cancels it and its scheduled tasks.
 */
package ZenriRel;

import java.util.Timer;

class RemotingTimer extends Timer
{
    public RemotingTimer()
    {
        super("RemotingdTimer");
    }

    public void shutdown()
    {
        cancel();
    }
}
