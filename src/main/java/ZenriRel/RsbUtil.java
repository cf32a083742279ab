package ZenriRel;

// Value helpers of the script output writers: a value with its surrounding spaces removed, and whether a request carries an option.
public class RsbUtil {
    public static String normalizeValue(String value) {
        return value == null ? null : value.trim();
    }

    public static boolean hasOption(String name, RsbItem parameters) {
        String value = parameters == null ? null : parameters.tryGetValue(name, true);
        return value != null && Strings.toBoolean(value.isEmpty() ? "true" : value, true);
    }
}
