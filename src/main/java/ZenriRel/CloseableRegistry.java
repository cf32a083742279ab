/*
 * Keeps a list of Flushable objects guarded by one lock, and on closeAll removes and flushes each
 * of them, newest first.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.List;

public class CloseableRegistry
{
  private final Object lock = new Object();
  private final List<Flushable> registered = new ArrayList();
  
  public void register(Flushable paramFlushable)
  {
    synchronized(this.lock)
    {
      // Duplicates are kept, so an object registered twice is flushed twice, and unregister
      // removes only one occurrence.
      this.registered.add(paramFlushable);
    }
  }
  
  public void unregister(Flushable paramFlushable)
  {
    synchronized(this.lock)
    {
      this.registered.remove(paramFlushable);
    }
  }
  
  public void closeAll()
  {
    synchronized(this.lock)
    {
      if (this.registered.isEmpty()) {
        return;
      }
      // Release in reverse order of registration
      while (!this.registered.isEmpty())
      {
        int i = this.registered.size() - 1;
        Flushable closeable = (Flushable)this.registered.get(i);
        // Each entry leaves the list before its flush runs, so if flush throws, that entry is gone
        // while older ones stay registered for a later closeAll.
        this.registered.remove(i);
        closeable.flush();
      }
      return;
    }
  }
}
