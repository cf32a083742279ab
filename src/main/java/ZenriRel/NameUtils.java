package ZenriRel;

public final class NameUtils {
    private NameUtils() {
    }

    // "--name" and "-n" are matched as "name" and "n"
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
