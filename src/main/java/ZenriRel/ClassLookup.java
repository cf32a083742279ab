package ZenriRel;

import java.lang.reflect.Method;

// A class found by the ClassRegistry; finds its methods by name (ignoring case) and argument count.
public class ClassLookup {
    public final Class a;

    public ClassLookup(Class type) {
        this.a = type;
    }

    public Method a(String name, String[] args) {
        int count = args == null ? 0 : args.length;
        for (Method m : a.getMethods()) {
            if (m.getName().equalsIgnoreCase(name) && m.getParameterCount() == count) {
                return m;
            }
        }
        return null;
    }
}
