/*
 * Mutable set of statement-execution settings, held in public fields with defaults set where they
 * are declared. The integer fields flags, excludedFlags, options, state and mode are bit sets read
 * by the has* methods. copyOptions builds a new instance by copying every field, and clone and the
 * static factory are other ways to get an instance. UpsertCommand, for example, copies the options
 * before changing its per-run timeout, so the caller's object stays as it was.
 */
package ZenriRel;

/**
 * A container for the options used when running a statement.
 *
 */
@SuppressWarnings("all")
public class ExecutionOptions
{
    /**
     * A negative value such as this default is replaced by 0 on UpsertCommand's per-run copy.
     */
    public int timeout = -1;
    public boolean skipBlank = false;
    public int fetchSize = 100;
    public int flags = 3;
    public int excludedFlags = 0x3A;
    public int retryCount = 0;
    public int mode = 1;
    public int options = 0;
    public int maxWait = 300;
    public int level = 1;
    public int limit = -1;
    public int index = -1;
    public int count = 0;
    public int maxRows = -1;
    public int phase = 1;
    public int state = 0;
    public int depth = 0;
    public int order = 0;
    public int offset = 0;

    public String target = null;
    public String prefix = null;
    public String dialect = null;
    public String alias = null;
    public String label = null;
    public String sourceName = null;
    public String password = null;
    public String userName = null;
    public String encoding = null;
    public String charset = null;

    public boolean locked = false;
    public boolean enabled = true;
    public boolean strict = true;
    public boolean active = true;
    public boolean ready = false;
    public boolean tracing = false;
    public boolean deferred = false;
    public boolean quiet = true;
    public boolean closing = false;
    public boolean disabledLogging = false;
    public boolean ignoreCase = false;
    public boolean forceRefresh = false;
    public boolean retain = true;
    public boolean trace = false;
    public boolean cached = false;
    public boolean includeNull = true;
    public boolean readOnly = false;
    public boolean visible = true;
    public boolean dirty = true;
    public boolean verbose = false;

    public String[] columnNames = null;

    public boolean autoFetch = false;

    /**
     * Method reference to the no-argument constructor, so each create() returns a new instance
     * with every default value.
     */
    public static final Factory factory = ExecutionOptions::new;

    public interface Factory
    {
        ExecutionOptions create();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setAutoFetch(boolean autoFetch)
    {
        this.autoFetch = autoFetch;
    }

    /**
     * The page size is stored in fetchSize; there is no separate page-size field.
     */
    public void setPageSize(int pageSize)
    {
        this.fetchSize = pageSize;
    }

    /** does this Options object return true for the given flag state? */
    public boolean hasFlag(int f)
    {
        // True when flags and f share any set bit. With the default flags 3, f = 2 gives 3 & 2 =
        // 2, so true; f = 4 gives 0, so false.
        return ((this.flags & f) > 0);
    }

    /** do the EXCLUDED flags of this Options object return true for the
     * given flag state? */
    public boolean hasExcludedFlag(int f)
    {
        // Same any-bit test against excludedFlags. With the default 0x3A, f = 2 gives 0x3A & 2 =
        // 2, so true; f = 1 gives 0, so false.
        return ((this.excludedFlags & f) > 0);
    }

    /** does this Options object return true for the given option state? */
    public boolean hasOption(int level)
    {
        return ((this.options & level) > 0);
    }

    /** does this Options object return true for the given state flag? */
    public boolean hasState(int f)
    {
        return ((this.state & f) > 0);
    }

    /** does this Options object return true for the given mode flag? */
    public boolean hasMode(int f)
    {
        return ((this.mode & f) > 0);
    }

    /** returns a shallow clone of this Options object */
    public ExecutionOptions copyOptions()
    {
        // Every field declared in this class is assigned below. Strings and the columnNames array
        // are copied as references, so both objects share the same array.
        ExecutionOptions result = new ExecutionOptions();
        result.flags = this.flags;
        result.options = this.options;
        result.excludedFlags = this.excludedFlags;
        result.disabledLogging = this.disabledLogging;
        result.retryCount = this.retryCount;
        result.fetchSize = this.fetchSize;
        result.timeout = this.timeout;
        result.maxWait = this.maxWait;
        result.userName = this.userName;
        result.password = this.password;
        result.count = this.count;
        result.skipBlank = this.skipBlank;
        result.limit = this.limit;
        result.enabled = this.enabled;
        result.level = this.level;
        result.verbose = this.verbose;
        result.strict = this.strict;
        result.index = this.index;
        result.maxRows = this.maxRows;
        result.phase = this.phase;
        result.active = this.active;
        result.label = this.label;
        result.state = this.state;
        result.closing = this.closing;
        result.sourceName = this.sourceName;
        result.target = this.target;
        result.prefix = this.prefix;
        result.locked = this.locked;
        result.depth = this.depth;
        result.visible = this.visible;
        result.dirty = this.dirty;
        result.cached = this.cached;
        result.readOnly = this.readOnly;
        result.ready = this.ready;
        result.quiet = this.quiet;
        result.dialect = this.dialect;
        result.order = this.order;
        result.offset = this.offset;
        result.columnNames = this.columnNames;
        result.ignoreCase = this.ignoreCase;
        result.alias = this.alias;
        result.forceRefresh = this.forceRefresh;
        result.includeNull = this.includeNull;
        result.tracing = this.tracing;
        result.encoding = this.encoding;
        result.charset = this.charset;
        result.retain = this.retain;
        result.trace = this.trace;
        result.mode = this.mode;
        result.deferred = this.deferred;
        result.autoFetch = this.autoFetch;

        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Does not call super.clone, so it works although the class does not implement Cloneable,
        // and it returns the same result as copyOptions.
        return this.copyOptions();
    }
}
