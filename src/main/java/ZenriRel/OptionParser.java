package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Splits a comma-separated option list into its trimmed, non-empty option names.
public final class OptionParser {
    private OptionParser() {
    }

    public static String[] parse(String options) {
        List<String> names = new ArrayList<String>();
        if (options != null) {
            for (String part : options.split(",")) {
                String name = part.trim();
                if (!name.isEmpty()) names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }
}
