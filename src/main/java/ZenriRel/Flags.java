package ZenriRel;

// Reads a request attribute as a flag: a Boolean, or text such as true/yes/1.
public final class Flags {
    private Flags() {
    }

    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && StringUtils.toBoolean(value.toString(), false);
    }
}
