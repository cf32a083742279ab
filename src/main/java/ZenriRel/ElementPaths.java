package ZenriRel;

// Compares the path of the current XML element (e.g. /Envelope/Body/queryResponse/result) with an expected path, ignoring case; a '*' segment matches any one element.
public class ElementPaths {
    public static boolean matches(CharSequence elementPath, String path) {
        if (elementPath == null || path == null) {
            return false;
        }
        String[] actual = trim(elementPath.toString()).split("/", -1);
        String[] expected = trim(path).split("/", -1);
        if (actual.length != expected.length) {
            return false;
        }
        for (int i = 0; i < actual.length; i++) {
            if (!expected[i].equals("*") && !expected[i].equalsIgnoreCase(actual[i])) {
                return false;
            }
        }
        return true;
    }

    private static String trim(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }
}
