/*
 * Collects option key/value pairs in a hashtable, where the first value given for a key wins. It
 * reads boolean options with a fallback and hands itself to OptionSet on build.
 */
package ZenriRel;

import java.util.Hashtable;

public class OptionsBuilder {
    private Hashtable<OptionKey, Object> values = new Hashtable();

    public OptionsBuilder() {
    }

    /**
     * Returns the builder for chaining. A repeated key keeps its earlier value, and a null key or
     * value makes Hashtable throw NullPointerException.
     */
    public OptionsBuilder with(OptionKey key, Object value) {
        putIfAbsent(key, value);
        return this;
    }

    public boolean getBoolean(OptionKey key) {
        return getBoolean(key, false);
    }

    /**
     * Returns the default when the key is absent or its value is not a Boolean.
     */
    public boolean getBoolean(OptionKey key, boolean defaultValue) {
        Object value = lookup(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return defaultValue;
    }

    public OptionSet build() {
        return new OptionSet(this);
    }

    private void putIfAbsent(OptionKey key, Object value) {
        if (!values.containsKey(key))
            values.put(key, value);
    }

    private Object lookup(OptionKey key) {
        return values.get(key);
    }
}
