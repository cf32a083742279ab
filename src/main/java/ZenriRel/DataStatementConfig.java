/*
 * Immutable set of query settings read once from a PropertySource through the Builder:
 * key-not-found handling, metadata error reporting mode, query pass-through, a thread count and an
 * optional timeout. builder(context) parses the properties and falls back to defaults when the
 * context is null. build() copies the builder's fields into final fields. toBuilder() seeds a new
 * Builder from an existing instance so that a variant can be built; query pass-through is the only
 * setting with a setter.
 */
package ZenriRel;

/**
 * Immutable snapshot of driver-level settings that drive query execution.
 */
public class DataStatementConfig
{
    /**
     * True unless ThrowsKeyNotFound reads as true, because the Builder inverts that property.
     */
    private final boolean ignoreKeyNotFound;
    private final MetadataExceptionMode reportMode;
    private final boolean queryPassThrough;
    /**
     * At least 1, because the Builder clamps the MaxThreads property.
     */
    private final int maxThreads;
    /**
     * Tells a configured timeout, including 0, apart from an absent one; timeout has meaning only
     * when this is true.
     */
    private final boolean hasTimeout;
    private final int timeout;

    private DataStatementConfig(Builder builder)
    {
        this.ignoreKeyNotFound = builder.isIgnoreKeyNotFound();
        this.reportMode = builder.getReportMode();
        this.queryPassThrough = builder.isQueryPassThrough();
        this.maxThreads = builder.getMaxThreads();
        this.hasTimeout = builder.hasTimeout();
        this.timeout = builder.getTimeout();
    }

    public boolean isIgnoreKeyNotFound()
    {
        return ignoreKeyNotFound;
    }

    public MetadataExceptionMode getReportMode()
    {
        return reportMode;
    }

    public boolean isQueryPassThrough()
    {
        return queryPassThrough;
    }

    public int getMaxThreads()
    {
        return maxThreads;
    }

    public boolean hasTimeout()
    {
        return hasTimeout;
    }

    /**
     * Returns the configured timeout, or the caller's default when none was set; e.g. with no
     * Timeout property getTimeoutOr(30) gives 30, while Timeout=0 gives 0.
     */
    public int getTimeoutOr(int defaultTimeout)
    {
        return hasTimeout ? timeout : defaultTimeout;
    }

    public Builder toBuilder()
    {
        return new Builder(this);
    }

    @Override
    public String toString()
    {
        // Prints "not set" instead of the stored timeout when none was configured, because the
        // field then holds only its default of 0.
        return "DataStatementConfig{"
            + "ignoreKeyNotFoundExceptions=" + ignoreKeyNotFound
            + ", reportMetadataExceptionMode=" + reportMode
            + ", queryPassThrough=" + queryPassThrough
            + ", maxThreads=" + maxThreads
            + ", timeout=" + (hasTimeout ? Integer.toString(timeout) : "not set")
            + '}';
    }

    public static Builder builder(PropertySource context)
    {
        return new Builder(context);
    }

    public static class Builder
    {
        private boolean ignoreKeyNotFound;
        private MetadataExceptionMode reportMode;
        private boolean queryPassThrough;
        private int maxThreads;
        private boolean hasTimeout;
        private int timeout;

        /**
         * Each setting takes its default when context is null, so a config can be built without
         * any properties.
         */
        private Builder(PropertySource context)
        {
            // Stored inverted: ThrowsKeyNotFound=true gives ignoreKeyNotFound=false, and a null
            // context gives true.
            this.ignoreKeyNotFound = !readBoolean(context, "ThrowsKeyNotFound", false);
            // None without a context; otherwise FieldLabelResolver.getReportMode decides the mode
            // from the context.
            this.reportMode = context == null ? MetadataExceptionMode.None : FieldLabelResolver.getReportMode(context);
            this.queryPassThrough = readBoolean(context, "QueryPassthrough", false);
            // Clamped to at least 1, so MaxThreads=0 or -3 becomes 1; 5 is the default handed to
            // Strings.toInt.
            this.maxThreads = Math.max(readInt(context, "MaxThreads", 5), 1);

            String raw = context == null ? null : context.getProperty("Timeout");
            // A null or empty Timeout leaves hasTimeout false and timeout at 0.
            if (!Strings.isNullOrEmpty(raw))
            {
                try
                {
                    this.timeout = Strings.parseInt(raw, 0);
                    // Set only after the parse returns, so a ParseException leaves the timeout
                    // unset.
                    this.hasTimeout = true;
                }
                catch (ParseException ignored)
                {
                    // Leave as not set.
                }
            }
        }

        /**
         * Copies every field, hasTimeout included, so building an unchanged copy reproduces the
         * same settings.
         */
        private Builder(DataStatementConfig config)
        {
            this.ignoreKeyNotFound = config.ignoreKeyNotFound;
            this.reportMode = config.reportMode;
            this.queryPassThrough = config.queryPassThrough;
            this.maxThreads = config.maxThreads;
            this.hasTimeout = config.hasTimeout;
            this.timeout = config.timeout;
        }

        /**
         * Only a null context is handled here; any other value and the default go to
         * Strings.toBoolean.
         */
        private static boolean readBoolean(PropertySource context, String key, boolean defaultValue)
        {
            if (context == null)
            {
                return defaultValue;
            }
            return Strings.toBoolean(context.getProperty(key), defaultValue);
        }

        private static int readInt(PropertySource context, String key, int defaultValue)
        {
            if (context == null)
            {
                return defaultValue;
            }
            return Strings.toInt(context.getProperty(key), defaultValue);
        }

        public boolean isIgnoreKeyNotFound()
        {
            return ignoreKeyNotFound;
        }

        public MetadataExceptionMode getReportMode()
        {
            return reportMode;
        }

        /**
         * The only setter; it returns this so the call can chain into build().
         */
        public Builder setQueryPassThrough(boolean queryPassThrough)
        {
            this.queryPassThrough = queryPassThrough;
            return this;
        }

        public boolean isQueryPassThrough()
        {
            return queryPassThrough;
        }

        public int getMaxThreads()
        {
            return maxThreads;
        }

        public boolean hasTimeout()
        {
            return hasTimeout;
        }

        public int getTimeout()
        {
            return timeout;
        }

        /**
         * Each call creates a new instance, so changing and building the builder again leaves
         * earlier results as they were.
         */
        public DataStatementConfig build()
        {
            return new DataStatementConfig(this);
        }
    }
}
