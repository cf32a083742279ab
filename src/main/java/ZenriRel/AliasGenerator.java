package ZenriRel;

import java.util.HashSet;
import java.util.Locale;

// Hands out table names that are unique regardless of case: a taken name gets a numbered suffix or falls back to its original.
public class AliasGenerator {

    private final HashSet<String> taken = new HashSet<String>();

    public String generate(String name) {
        String alias = name;
        for (int i = 2; !isFree(alias); i++) {
            alias = name + "_" + i;
        }
        reserve(alias);
        return alias;
    }

    public String generate(String name, String original) {
        String alias = isFree(name) ? name : original;
        reserve(alias);
        return alias;
    }

    public void reserve(String name) {
        taken.add(key(name));
    }

    private boolean isFree(String name) {
        return !taken.contains(key(name));
    }

    private static String key(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }
}
