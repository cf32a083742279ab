package ZenriRel;

import java.util.HashMap;
import java.util.Map;

// The request an operation runs with: inputs and attributes in, committed rows out.
public class ApiRequest extends ConnectionConfig {
    private final ConfigMap settings = new ConfigMap();
    private final RsbItem state = new RsbItem("_out");

    public ApiRequest() {
    }

    public ApiRequest(ConfigMap inputs) {
        super(new HashMap<>(), inputs == null ? new ConfigMap() : inputs);
    }

    protected ApiRequest(Map<String, Object> attributes, ConfigMap inputs) {
        super(attributes, inputs);
    }

    ConfigMap[] run(ActionHandler handler, ExecuteOptions options) throws ApiException3 {
        handler.execute(this);
        flush();
        ConfigMap[] result = rows.toArray(new ConfigMap[0]);
        if (options != null) {
            for (ConfigMap row : result) {
                options.process(ResultRow.of(row));
            }
        }
        return result;
    }

    public ConfigMap[] execute(ActionHandler handler, PropertyMap handlerInputs) throws ApiException3 {
        return new ApiRequest(new HashMap<>(attributes), new ConfigMap(handlerInputs)).run(handler, null);
    }

    public ConfigMap[] executeWithOptions(ActionHandler handler, PropertyMap handlerInputs, ExecuteOptions options) throws ApiException3 {
        return new ApiRequest(new HashMap<>(attributes), new ConfigMap(handlerInputs)).run(handler, options);
    }

    public ConfigMap[] execute(ActionHandler handler, PropertyMap handlerInputs, ExecuteOptions options) throws ApiException3 {
        return executeWithOptions(handler, handlerInputs, options);
    }

    public ConfigMap[] a(ActionHandler handler, PropertyMap handlerInputs, ExecuteOptions options) throws ApiException3 {
        return executeWithOptions(handler, handlerInputs, options);
    }

    public ConfigMap[] send(ActionHandler handler, PropertyMap handlerInputs, ExecuteOptions options) throws ApiException3 {
        return executeWithOptions(handler, handlerInputs, options);
    }

    public ConfigMap[] runTask(ActionHandler handler, PropertyMap handlerInputs, ExecuteOptions options) throws ApiException3 {
        return executeWithOptions(handler, handlerInputs, options);
    }

    public void runTask(ActionHandler handler, PropertyMap handlerInputs) throws ApiException3 {
        flush();
        for (ConfigMap row : execute(handler, handlerInputs)) {
            current.reset(row);
            commitRow();
        }
    }

    public void setObject(String name, Object value) {
        setAttribute(name, value);
    }

    public void setRaw(String name, String value) {
        variables.put(name, value);
    }

    public String getDirectory(String path) {
        return path == null ? null : getString(path);
    }

    public Object getObject(String name) {
        return lookup(name);
    }

    public Object f(String name) {
        return lookup(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOption(String name) {
        return (T) lookup(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(String name) {
        return (T) lookup(name);
    }

    public String getInput(String name) {
        return inputs.get(name);
    }

    public String getArgument(String name) {
        return inputs.get(name);
    }

    public String c(String name) {
        return inputs.get(name);
    }

    public int getAttributeCount(String name) {
        int count = inputs.getCount(name);
        return count > 0 ? count : (lookup(name) != null ? 1 : 0);
    }

    public String getAttributeAt(String name, int index) {
        if (index < inputs.getCount(name)) {
            return inputs.getValueAt(name, index);
        }
        Object value = index == 0 ? lookup(name) : null;
        return value == null ? null : value.toString();
    }

    public PropertyMap newPropertyMap() {
        return new ConfigMap();
    }

    public PropertyMap getPropertyMap() {
        return inputs;
    }

    public ConfigMap getInputs() {
        return inputs;
    }

    public ConfigMap getAttributes() {
        return inputs;
    }

    public ConfigMap c() {
        return inputs;
    }

    public ConfigMap getSettings() {
        return settings;
    }

    public ConfigMap getConfig() {
        return settings;
    }

    public ConfigMap getRequest() {
        return settings;
    }

    public ConfigMap getConfigMap() {
        return settings;
    }

    public ConfigMap a() {
        return settings;
    }

    public void put(String name, String value) {
        current.put(name, value);
    }

    public void set(String name, String value) {
        current.put(name, value);
    }

    public void b(String name, String value) {
        current.put(name, value);
    }

    public void setOutput(String name, String value) {
        current.put(name, value);
    }

    public void setColumn(String name, String value) {
        current.put(name, value);
    }

    public void setOption(String name, String value) {
        current.put(name, value);
    }

    public void b(String name) {
        current.remove(name);
    }

    public ConfigMap getCurrentRow() {
        return current;
    }

    public ConfigMap getRecord() {
        return current;
    }

    public ConfigMap getOutput() {
        return current;
    }

    public ConfigMap getOutputs() {
        return current;
    }

    public ConfigMap getMeta() {
        return current;
    }

    public ConfigMap getResult() {
        return current;
    }

    public ConfigMap getResults() {
        return current;
    }

    public ConfigMap e() {
        return current;
    }

    public ConfigMap newConfig() {
        return new ConfigMap();
    }

    public ConfigMap createConfig() {
        return new ConfigMap();
    }

    public ConfigMap createConfigMap() {
        return new ConfigMap();
    }

    public ConfigMap createMap() {
        return new ConfigMap();
    }

    public ConfigMap newRecord() {
        return new ConfigMap();
    }

    public void push() {
        commitRow();
    }

    public void pushRow() {
        commitRow();
    }

    public void emitRecord() {
        commitRow();
    }

    public void emitRow() {
        commitRow();
    }

    public void endRow() {
        commitRow();
    }

    public void flushRecord() {
        commitRow();
    }

    public void pushOutput() {
        commitRow();
    }

    public void commit() {
        commitRow();
    }

    public void f() {
        commitRow();
    }

    public RsbItem getState() {
        return state;
    }

    public ConfigMap getEndpoint() {
        return settings;
    }

    public void clearHeaders() {
        current.reset(null);
    }

    public void resetPaging() {
        current.reset(null);
    }

    public void flush() {
        if (!current.isEmpty()) {
            commitRow();
        }
    }

    public void finish() {
        flush();
    }

    public void submit(ActionHandler handler, PropertyMap handlerInputs) throws ApiException3 {
        for (ConfigMap row : execute(handler, handlerInputs)) {
            current.reset(null);
            for (String key : row.keys()) {
                for (int i = 0; i < row.count(key); i++) {
                    current.add(key, row.getValueAt(key, i));
                }
            }
            commitRow();
        }
    }

    public ConfigMap getContext() {
        return inputs;
    }

    public void forward(ActionHandler handler, ConfigMap handlerInputs) throws ApiException3 {
        if (handlerInputs != inputs) {
            for (String key : handlerInputs.keys()) {
                for (int i = 0; i < handlerInputs.count(key); i++) {
                    inputs.add(key, handlerInputs.getValueAt(key, i));
                }
            }
        }
        handler.execute(this);
    }

    public BatchIterator createBatchIterator(ActionHandler handler, ConfigMap settings) throws ApiException3 {
        ApiRequestContext request = (ApiRequestContext) this;
        ExecutionContext call = request.getExecutionContext();
        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            call.variables.put(attribute.getKey(), attribute.getValue());
            if (!call.settings.inheritedKeys.contains(attribute.getKey())) {
                call.settings.inheritedKeys.add(attribute.getKey());
            }
        }
        ItemConfigMap config = new ItemConfigMap(null);
        for (String key : settings.keys()) {
            for (int i = 0; i < settings.count(key); i++) {
                config.add(key, settings.getValueAt(key, i));
            }
        }
        return new ResultCursor(request, handler, config);
    }
}
