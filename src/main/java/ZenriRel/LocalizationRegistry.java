package ZenriRel;

// Localizes messages through a Translator in the language chosen for the process.
public final class LocalizationRegistry {
    public static final String DEFAULT_LANGUAGE = ErrorMessages2.DEFAULT_LANGUAGE;
    public static final String JAPANESE_LANGUAGE = ErrorMessages2.JAPANESE_LANGUAGE;

    private LocalizationRegistry() {
    }

    public static void setLanguage(String language) {
        ErrorMessages2.setLanguage(language);
    }

    public static String getLocalizedMessage(Translator translator, String message, Object... args) {
        return ErrorMessages2.getLocalizedMessage(sourceOf(translator), message, args == null ? new Object[0] : args);
    }

    public static ParseException createError(Translator translator, String code, String message, Object... args) {
        return new ParseException(code, getLocalizedMessage(translator, message, args));
    }

    private static MessageSource sourceOf(Translator translator) {
        return translator == null ? null : translator::translate;
    }
}
