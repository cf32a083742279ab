package ZenriRel;

import java.util.Locale;

public final class LocaleHelper {
    private LocaleHelper() {
    }

    public static Locale toLocale(String name) {
        if (name == null || name.trim().isEmpty()) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(name.trim().replace('_', '-'));
    }
}
