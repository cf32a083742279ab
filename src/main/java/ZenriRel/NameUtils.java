package ZenriRel;

public final class NameUtils {
    private NameUtils() {
    }

    public static String normalize(String name) {
        if (name == null) {
            return "";
        }
        int i = 0;
        while (i < name.length() && name.charAt(i) == '-') {
            i++;
        }
        return name.substring(i).trim();
    }
}
