package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// State of a running operation: its attributes, its inputs, the output row being filled and the rows committed so far.
public class ConnectionConfig {
    public final Map<Object, String> variables = new HashMap<>();
    protected final Map<String, Object> attributes;
    protected final ConfigMap inputs;
    protected final ConfigMap current = new ConfigMap();
    protected final List<ConfigMap> rows = new ArrayList<>();
    private boolean handled;

    public ConnectionConfig() {
        this(new HashMap<>(), new ConfigMap());
    }

    protected ConnectionConfig(Map<String, Object> attributes, ConfigMap inputs) {
        this.attributes = attributes;
        this.inputs = inputs;
    }

    private static String keyOf(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    protected Object lookup(String name) {
        Object value = attributes.get(keyOf(name));
        return value != null ? value : inputs.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String name) {
        return (T) lookup(name);
    }

    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(keyOf(name));
        } else {
            attributes.put(keyOf(name), value);
        }
    }

    public Object get(String name) {
        return lookup(name);
    }

    public String getParameter(String name) {
        return inputs.get(name);
    }

    public String getString(String name) {
        return inputs.get(name);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = inputs.get(name);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        value = value.trim();
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
    }

    public ConfigMap getProperties() {
        return inputs;
    }

    public ConfigMap getOptions() {
        return inputs;
    }

    public void setProperty(String name, String value) {
        current.put(name, value);
    }

    public void setValue(String name, String value) {
        current.put(name, value);
    }

    public ConfigMap getValues() {
        return current;
    }

    public ConfigMap nextRow() {
        if (!current.isEmpty()) {
            commitRow();
        }
        return current;
    }

    public void commitRow() {
        rows.add(new ConfigMap(current));
        current.reset(null);
    }

    public void writeRow() {
        commitRow();
    }

    public void clear() {
        rows.clear();
        current.reset(null);
    }

    public void markHandled() {
        handled = true;
    }

    public ConfigMap[] runTaskWithCallback(ActionHandler task, ConfigMap settings, ExecuteOptions callback, PropertyMap options) throws ApiException3 {
        ConfigMap taskInputs = new ConfigMap(options);
        for (String key : settings.keys()) {
            for (int i = 0; i < settings.count(key); i++) {
                taskInputs.add(key, settings.getValueAt(key, i));
            }
        }
        ApiRequest child = new ApiRequest(new HashMap<>(attributes), taskInputs);
        return child.run(task, callback);
    }
}
