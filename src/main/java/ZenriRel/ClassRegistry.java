package ZenriRel;

import java.util.Locale;
import java.util.Map;

// Finds the class behind a script component name; kind 1 operation or function type, 2 formatter, 3 item formatter, 4 feed formatter, 5 compiled script.
public class ClassRegistry {
    private final Map<String, Class> classes;

    public ClassRegistry(Map<String, Class> classes) {
        this.classes = classes;
    }

    public ClassLookup a(String name, int kind) {
        if (name == null) {
            return null;
        }
        Class type = classes == null ? null : classes.get(name.toUpperCase(Locale.ROOT));
        if (type == null) {
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException | LinkageError e) {
                return null;
            }
        }
        return fits(type, kind) ? new ClassLookup(type) : null;
    }

    private static boolean fits(Class type, int kind) {
        switch (kind) {
            case 2:
                return ValueResolver2.class.isAssignableFrom(type);
            case 3:
                return ValueResolver3.class.isAssignableFrom(type);
            case 4:
                return TextResolver.class.isAssignableFrom(type);
            case 5:
                return Loader.class.isAssignableFrom(type);
            default:
                return true;
        }
    }
}
