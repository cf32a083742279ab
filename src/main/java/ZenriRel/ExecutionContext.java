package ZenriRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

// The state of one script call: the request item, the input and output item stacks, named items, the output stream, options and the class registry.
public class ExecutionContext {
    public static class State {
        public final Stack evalStack = new Stack();
        public final Hashtable operations = new Hashtable();
        public final Vector fieldNames = new Vector();
    }

    public static class Options {
        public boolean tabular;
        public String columnWidth;
        public boolean index;
        public String callback;
    }

    public static class Scope {
        public final Stack includeStack = new Stack();
    }

    public OutputStream output;
    public RuntimeOptions settings = new RuntimeOptions();
    public Options options = new Options();
    public State state = new State();
    public Scope scope = new Scope();
    public final Hashtable requests = new Hashtable();
    public Hashtable variables = new Hashtable();
    public SessionSettings session = new SessionSettings();
    public Hashtable feedCache = new Hashtable();

    private final ClassRegistry registry;
    private final RsbItem request;
    private final Hashtable items = new Hashtable();
    private final Stack inputs = new Stack();
    private final Stack outputs = new Stack();
    private RsbItem current;
    private final Stack metas = new Stack();
    private final Stack visitors = new Stack();
    private final Stack tags = new Stack();
    private String location;
    private final Stack scopes = new Stack();
    private long optionFlags;
    private int transactionLevel = 1;
    private final Stack httpSettings = new Stack();

    public ExecutionContext(ClassRegistry registry, RsbItem request, OutputStream output) {
        this.registry = registry;
        this.request = request == null ? new RsbItem("_input") : request;
        this.output = output;
    }

    public boolean hasOption(int option) {
        return (optionFlags & (1L << option)) != 0;
    }

    public void setOption(int option, boolean on) {
        optionFlags = on ? optionFlags | (1L << option) : optionFlags & ~(1L << option);
    }

    public ClassRegistry d() {
        return registry;
    }

    public RsbItem getRequest() {
        return request;
    }

    public RsbItem getInputItem() {
        return inputs.isEmpty() ? request : (RsbItem) inputs.peek();
    }

    public RsbItem getOutputItem() {
        if (outputs.isEmpty()) {
            outputs.push(new RsbItem("_out"));
        }
        return (RsbItem) outputs.peek();
    }

    public RsbItem getCurrentItem() {
        return current != null ? current : getInputItem();
    }

    public void setCurrentItem(RsbItem item) {
        this.current = item;
    }

    public RsbItem findItem(String name) {
        if (name == null) {
            return null;
        }
        RsbItem item = (RsbItem) items.get(name);
        if (item != null) {
            return item;
        }
        if (variables.get(name) instanceof RsbItem) {
            return (RsbItem) variables.get(name);
        }
        if (name.equalsIgnoreCase("_input")) {
            return getInputItem();
        }
        if (name.equalsIgnoreCase("_out")) {
            return getOutputItem();
        }
        return null;
    }

    public RsbItem getItem(String name) {
        RsbItem item = findItem(name);
        if (item == null) {
            item = new RsbItem(name);
            items.put(name, item);
        }
        return item;
    }

    public RsbItem getSession() {
        return getItem("_session");
    }

    public void pushInput(RsbItem item) {
        inputs.push(item);
    }

    public RsbItem popInput() {
        return inputs.isEmpty() ? null : (RsbItem) inputs.pop();
    }

    public void pushOutput(RsbItem item) {
        outputs.push(item);
    }

    public RsbItem popOutput() {
        return outputs.isEmpty() ? null : (RsbItem) outputs.pop();
    }

    public void pushMeta(RsbItem meta) {
        metas.push(meta);
    }

    public RsbItem popMeta() {
        return metas.isEmpty() ? null : (RsbItem) metas.pop();
    }

    public RsbItem getMetaItem() {
        return metas.isEmpty() ? null : (RsbItem) metas.peek();
    }

    public void pushVisitor(NodeVisitor2 visitor) {
        visitors.push(visitor);
    }

    public NodeVisitor2 popVisitor() {
        return visitors.isEmpty() ? null : (NodeVisitor2) visitors.pop();
    }

    public NodeVisitor2 getVisitor() {
        return visitors.isEmpty() ? null : (NodeVisitor2) visitors.peek();
    }

    public void emit(RsbItem item) throws ApiException3 {
        NodeVisitor2 visitor = getVisitor();
        if (visitor == null) {
            throw new ParseException("rsb:push", "No call receives the pushed item.");
        }
        visitor.visit(this, item);
    }

    public Hashtable getItems() {
        return items;
    }

    public String newItemKey(String base) {
        int i = 1;
        while (items.containsKey(base + i)) {
            i++;
        }
        return base + i;
    }

    public void pushLocation(String location) {
        this.location = location;
    }

    public void pushTag(Object tag) {
        tags.push(new Object[] { tag, location });
    }

    public void popTag(Object tag) {
        while (!tags.isEmpty()) {
            Object[] top = (Object[]) tags.pop();
            if (top[0] == tag) {
                break;
            }
        }
        location = tags.isEmpty() ? null : (String) ((Object[]) tags.peek())[1];
    }

    public void cloneVariables(Hashtable tagVariables) {
        scopes.push(variables);
        variables = new Hashtable(variables);
        if (tagVariables != null) {
            variables.putAll(tagVariables);
        }
    }

    public void releaseVariables(Object tag) {
        if (!scopes.isEmpty()) {
            variables = (Hashtable) scopes.pop();
        }
        popTag(tag);
    }

    public void recordError(Object tag, ApiException3 error) {
        if (error.getDetails() == null && location != null) {
            error.setDetails("Location: " + location);
        }
    }

    public OutputStream getOutput() {
        return output;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public void setTransactionLevel(int level) {
        this.transactionLevel = level;
    }

    public void pushHttpSettings(HttpSettings settings) {
        httpSettings.push(settings);
    }

    public void popHttpSettings(HttpSettings settings) {
        httpSettings.remove(settings);
    }

    public TextResolver getFormatter(String name) throws ApiException3 {
        return new ComponentLoader().loadFeedFormatter(name, this);
    }

    public InputStream openTemplateStream(String path) {
        if (path == null) {
            return null;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return (loader != null ? loader : ExecutionContext.class.getClassLoader()).getResourceAsStream(path.replace('\\', '/'));
    }

    public void flush(RsbItem item) throws ApiException3 {
        if (output == null) {
            return;
        }
        try {
            output.flush();
        } catch (IOException e) {
            throw new ApiException3("rsb:flush", "Unable to write to the output stream: " + e.getMessage(), e);
        }
    }

    public RsbItem createRow() {
        return new RsbItem();
    }

    public ExecutionContext fork(NodeVisitor2 visitor, RsbItem input, OutputStream output, RsbItem row) {
        ExecutionContext nc = new ExecutionContext(registry, input, output);
        nc.options.tabular = options.tabular;
        nc.options.columnWidth = options.columnWidth;
        nc.options.index = options.index;
        nc.options.callback = options.callback;
        nc.optionFlags = optionFlags;
        nc.session = session;
        nc.feedCache = feedCache;
        nc.transactionLevel = transactionLevel;
        nc.httpSettings.addAll(httpSettings);
        if (row != null) {
            nc.pushOutput(row);
        }
        if (visitor != null) {
            nc.pushVisitor(visitor);
        }
        return nc;
    }

    public void invoke(String operationName, RsbItem input, RsbItem output, RsbItem meta, NodeVisitor2 visitor) throws ApiException3 {
        invokeAction(new ComponentLoader().loadOperation(operationName, this), input, output, meta, visitor);
    }

    public void invokeAction(ActionHandler handler, RsbItem input, RsbItem output, RsbItem meta, NodeVisitor2 visitor) throws ApiException3 {
        if (input != null) {
            pushInput(input);
        }
        if (output != null) {
            pushOutput(output);
        }
        if (meta != null) {
            pushMeta(meta);
        }
        if (visitor != null) {
            pushVisitor(visitor);
        }
        try {
            ApiRequestContext request = new ApiRequestContext(this) {
                @Override
                public void commitRow() {
                    RsbItem row = createRow();
                    for (String key : current.keys()) {
                        Vector values = new Vector();
                        for (int i = 0; i < current.count(key); i++) {
                            values.add(current.getValueAt(key, i));
                        }
                        row.putValues(key, values);
                    }
                    current.reset(null);
                    emit(row);
                }
            };
            for (Object key : variables.keySet()) {
                request.setAttribute(key.toString(), variables.get(key));
            }
            RsbItem in = getInputItem();
            for (Object key : in.listKeys(null, true)) {
                Vector values = in.lookupValues((String) key, true);
                for (int i = 0; values != null && i < values.size(); i++) {
                    Object value = values.get(i);
                    request.getInputs().add((String) key, value == null ? null : value.toString());
                }
            }
            handler.execute(request);
            request.flush();
        } finally {
            if (visitor != null) {
                popVisitor();
            }
            if (meta != null) {
                popMeta();
            }
            if (output != null) {
                popOutput();
            }
            if (input != null) {
                popInput();
            }
        }
    }
}
