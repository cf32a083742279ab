package ZenriRel;

// indexOf: 0-based index of find in text at or after from, -1 when absent.
public final class StringSearch {
    private StringSearch() {
    }

    public static int indexOf(boolean ignoreCase, String text, String find, int from) {
        if (text == null || find == null) {
            return -1;
        }
        int start = Math.max(0, from);
        if (!ignoreCase) {
            return text.indexOf(find, start);
        }
        int last = text.length() - find.length();
        for (int i = start; i <= last; i++) {
            if (text.regionMatches(true, i, find, 0, find.length())) {
                return i;
            }
        }
        return -1;
    }
}
