package ZenriRel;

import java.util.logging.Level;

// A logging scope of the current thread; an interruption logged inside it stops the scope and keeps the thread's interrupt flag.
public class LogUtil implements AutoCloseable {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(LogUtil.class.getName());
    private static final ThreadLocal<LogUtil> CURRENT = new ThreadLocal<>();

    private final Thread thread;
    private final LogUtil parent;
    private volatile boolean stopped;

    private LogUtil() {
        this.thread = Thread.currentThread();
        this.parent = CURRENT.get();
        CURRENT.set(this);
    }

    public static LogUtil begin() {
        return new LogUtil();
    }

    public static LogUtil open() {
        return new LogUtil();
    }

    public static void log(Throwable error) {
        if (error instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            LogUtil scope = CURRENT.get();
            if (scope != null) {
                scope.stopped = true;
            }
        }
        LOG.log(Level.FINE, ApiException.getErrorMessage(error), error);
    }

    public static void logException(Throwable error) {
        log(error);
    }

    public boolean isStopped() {
        return stopped || thread.isInterrupted();
    }

    @Override
    public void close() {
        if (CURRENT.get() == this) {
            if (parent == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(parent);
            }
        }
    }
}
