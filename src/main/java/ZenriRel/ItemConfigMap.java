package ZenriRel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// A ConfigMap that reads and writes the attributes of an RsbItem; a read-only map refuses changes.
public class ItemConfigMap extends ConfigMap {
    private final RsbItem row;
    private boolean readOnly;

    public ItemConfigMap(RsbItem row) {
        this.row = row == null ? new RsbItem() : row;
    }

    public RsbItem getRow() {
        return row;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    private void checkWritable() {
        if (readOnly) {
            throw new ItemReadOnlyException();
        }
    }

    @Override
    public String getValueAt(String name, int index) {
        return index < 0 ? null : row.getValueAt(name, false, index + 1);
    }

    @Override
    public int count(String name) {
        return row.countValues(name, false);
    }

    @Override
    public void put(String name, String value) {
        checkWritable();
        row.putValue(name, value);
    }

    @Override
    public void add(String name, String value) {
        checkWritable();
        row.putValue(name + "#" + (row.countValues(name, false) + 1), value);
    }

    @Override
    public void putAt(String name, String value, int index) {
        checkWritable();
        row.putValue(name + "#" + (index + 1), value);
    }

    @Override
    public void remove(String name) {
        checkWritable();
        Vector keys = row.listKeys(name, false);
        for (Object key : keys) {
            row.putValues((String) key, new Vector());
        }
    }

    @Override
    public List<String> keys() {
        List<String> names = new ArrayList<>();
        for (Object key : row.listKeys("*:*", false)) {
            names.add((String) key);
        }
        return names;
    }

    @Override
    public String[] getKeys() {
        return keys().toArray(new String[0]);
    }

    @Override
    public boolean isEmpty() {
        return keys().isEmpty();
    }
}
