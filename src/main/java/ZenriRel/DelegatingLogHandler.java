/*
 * Adapts an optional LogListener to the LogSink interface and owns a LoggerEngine that is used
 * only for string translation. Every sink method passes its arguments unchanged to the listener,
 * and does nothing when no listener was given. The constructors chain down to the two-argument
 * form, which builds and configures the engine once. After that, translate is the only method that
 * reaches the engine.
 */
package ZenriRel;

public class DelegatingLogHandler implements LogSink
{

    /**
     * Engine used only by translate; no log call goes through it.
     */
    private LoggerEngine engine = null;
    /**
     * May be null, in which case all log calls are dropped.
     */
    private LogListener listener = null;
    
    public DelegatingLogHandler()
    {
        this(null);
    }

    public DelegatingLogHandler(LogListener listener)
    {
        this(listener, null);
    }

    /**
     * A null pid makes the handler itself the engine's second argument. An ApiException thrown
     * during setup is caught here and not propagated.
     */
    public DelegatingLogHandler(LogListener listener, Object pid)
    {
        try {        
            this.listener = listener;
            this.engine = new LoggerEngine(this, (pid == null) ? this : pid);
            // The three setters run while the engine's initializing flag is true, and the flag is
            // cleared once the try block finishes.
            this.engine.initializing = true;
            this.engine.setStackTraceEnabled(false);
            this.engine.setThreadNameEnabled(false);
            this.engine.setMessageEnabled(false);        
        } catch (ApiException ex) { 
        }
        this.engine.initializing = false;
    }

    /**
     * Delegates to the engine and rethrows its checked ApiException wrapped in the unchecked
     * ApiRuntimeException, so callers need no throws clause.
     */
    public String translate(String str)
    {
        try {
            return this.engine.translate(str);
        } catch (ApiException ex) { 
            throw new ApiRuntimeException(ex);
        }
    }

    @Override
    public void logWithCode(String location, String category, int level, String message)
    {
        // Every sink method below uses this same null guard, so without a listener the entry is
        // discarded rather than raising an error.
        if (this.listener != null) {
            this.listener.logWithCode(location, category, level, message);
        }
    }

    @Override
    public void logMessage(String location, String category, String message)
    {
        if (this.listener != null) {
            this.listener.logMessage(location, category, message);
        }
    }

    @Override
    public void flush()
    {
        if (this.listener != null) {
            this.listener.flush();
        }
    }

    @Override
    public void logEvent(String category, String location, int code, String context)
    {
        if (this.listener != null) {
            this.listener.logEvent(category, location, code, context);
        }
    }

    @Override
    public void logLevel(int level, String context)
    {
        if (this.listener != null) {
            this.listener.logLevel(level, context);
        }
    }

    @Override
    public void logPair(String param1, String param2)
    {
        if (this.listener != null) {
            this.listener.logPair(param1, param2);
        }
    }

    @Override
    public void logDetail(String category, String method, String location, String details)
    {
        if (this.listener != null) {
            this.listener.logDetail(category, method, location, details);
        }
    }

    @Override
    public void logTagged(String category, String tag, String context)
    {
        if (this.listener != null) {
            this.listener.logTagged(category, tag, context);
        }
    }

    @Override
    public void logText(String label, String text, String status)
    {
        if (this.listener != null) {
            this.listener.logText(label, text, status);
        }
    }

    @Override
    public void logLine(String line)
    {
        if (this.listener != null) {
            this.listener.logLine(line);
        }
    }

    @Override
    public void logRecord(String category, String location, String code, String state)
    {
        if (this.listener != null) {
            this.listener.logRecord(category, location, code, state);
        }
    }

    @Override
    public void logFull(int level, String category, int code, String method, String location, String line, String message, int count)
    {
        if (this.listener != null) {
            this.listener.logFull(level, category, code, method, location, line, message, count);
        }
    }

}
