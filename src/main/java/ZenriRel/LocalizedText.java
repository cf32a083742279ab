package ZenriRel;

// A message already put into the current language, built from a Translator, a key and its arguments.
public final class LocalizedText {
    private final String text;

    private LocalizedText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static final class Builder {
        private String text = "";

        public Builder message(Translator translator, String message, Object... args) {
            this.text = LocalizationRegistry.getLocalizedMessage(translator, message, args);
            return this;
        }

        public Builder format(Translator translator, String key, Object... inserts) {
            return message(translator, key, inserts);
        }

        public LocalizedText build() {
            return new LocalizedText(text);
        }
    }
}
