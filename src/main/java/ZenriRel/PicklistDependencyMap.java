package ZenriRel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

// Which picklist columns of an object control which others, with column names compared ignoring case.
public class PicklistDependencyMap {

    private final HashMap<String, String> controllers = new HashMap<String, String>();
    private final HashSet<String> controlling = new HashSet<String>();

    public void add(String controllerColumn, String dependentColumn) {
        if (controllerColumn == null || dependentColumn == null) {
            return;
        }
        controllers.put(key(dependentColumn), controllerColumn);
        controlling.add(key(controllerColumn));
    }

    public boolean isPicklist(String column) {
        return controlling.contains(key(column)) || controllers.containsKey(key(column));
    }

    public boolean isDependent(String column) {
        return controllers.containsKey(key(column));
    }

    public String getControllerColumn(String column) {
        return controllers.get(key(column));
    }

    public boolean accepts(String column) {
        return controlling.contains(key(column));
    }

    private static String key(String column) {
        return column == null ? "" : column.toLowerCase(Locale.ROOT);
    }
}
