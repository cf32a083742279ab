package ZenriRel;

import java.util.Enumeration;
import java.util.Hashtable;

// Applies call options given by name (tabular, columnwidth, index, callback) to the options of an execution context.
public class OptionsApplier {
    public static void apply(ExecutionContext ctx, Hashtable options) {
        Enumeration keys = options.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = options.get(key);
            String text = value == null ? null : value.toString();
            String name = key.toString().toLowerCase();
            if (name.equals("tabular")) {
                ctx.options.tabular = Boolean.parseBoolean(text);
            } else if (name.equals("columnwidth")) {
                ctx.options.columnWidth = text;
            } else if (name.equals("index")) {
                ctx.options.index = Boolean.parseBoolean(text);
            } else if (name.equals("callback")) {
                ctx.options.callback = text;
            }
        }
    }
}
