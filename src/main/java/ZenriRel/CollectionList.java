package ZenriRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

// A list of metadata rows (procedures, ...) read by index or by key, where each subclass says how a row's fields are read.
public abstract class CollectionList implements Comparator<Object> {
    protected final List<Object> items;

    protected CollectionList(Object[] rows) {
        this.items = new ArrayList<Object>(rows == null ? Arrays.asList() : Arrays.asList(rows));
    }

    public Object getAt(int index) throws ApiException3 {
        if (index < 0 || index >= items.size()) {
            throwInvalidIndex(index);
        }
        return items.get(index);
    }

    public Object getByName(String name) throws ApiException3 {
        for (Object item : items) {
            if (Strings.sameName(getRowKey(item), name)) {
                return item;
            }
        }
        throwInvalidName(name);
        return null;
    }

    public abstract String getColumnValue(int index, String columnName) throws ApiException3;

    public abstract String getValueByName(String name, String columnName) throws ApiException3;

    protected abstract String getColumnField(Object row, String name);

    protected abstract String getRowKey(Object row);

    protected abstract void throwInvalidIndex(int index) throws ApiException3;

    protected abstract void throwInvalidName(String name) throws ApiException3;

    protected boolean matchesRow(Object row, int filterType, String filterName, String filterValue) {
        if (filterName == null || filterName.isEmpty()) {
            return true;
        }
        return Strings.sameName(getColumnField(row, filterName), filterValue);
    }

    protected int compareNames(String a, String b) {
        return Strings.compareIgnoreCase(a, b);
    }
}
