package ZenriRel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// The columns a script call selects for output, by name in the order they were selected, each with the label it is shown under.
public class ColumnMap extends Hashtable {
    private final Vector order = new Vector();

    public static class Column {
        public final String name;
        public final String label;

        public Column(String name, String label) {
            this.name = name;
            this.label = label;
        }
    }

    public synchronized void add(String name, String label) {
        put(name, new Column(name, label));
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        if (!containsKey(key)) {
            order.add(key);
        }
        return super.put(key, value);
    }

    @Override
    public synchronized Enumeration keys() {
        return order.elements();
    }
}
