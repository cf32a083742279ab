package ZenriRel;

import java.util.concurrent.ThreadFactory;

/**
 * A manager for creating and managing threads.
 */
public class ThreadManager {
  /**
   * The singleton instance of the ThreadManager.
   */
  public static final ThreadManager INSTANCE = new ThreadManager();

  /**
   * Creates plain Thread objects until setThreadFactory replaces it.
   */
  private ThreadFactory threadFactory = new DefaultThreadFactory();

  private ThreadManager() {
    // No-op
  }

  /**
   * Creates a new handle. The name is not used.
   */
  public ThreadHandle createHandle(String name) {
    // The name is ignored, and every handle is built with null.
    return new ThreadHandle(null);
  }

  /**
   * Creates a new thread that will execute the given runnable.
   * @param r The runnable to be executed by the thread.
   * @return The newly created thread.
   */
  public Thread newThread2(Runnable r) {
    return threadFactory.newThread(r);
  }

  /**
   * Sets the ThreadFactory used to create new threads.
   * @param factory The ThreadFactory to use.
   */
  public void setThreadFactory(ThreadFactory factory) {
    // null is ignored and keeps the current factory. A non-null factory is also handed to
    // ThreadFactoryHolder. Neither write is synchronized.
    if (factory != null) {
      this.threadFactory = factory;
      ThreadFactoryHolder.setFactory(factory);
    }
  }

  static class DefaultThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
      return new Thread(r);
    }
  }
}
