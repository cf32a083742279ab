package ZenriRel;

// Gives the text of a message in a language; the message itself when it has no translation.
public interface Translator {
    String translate(String language, String message);
}
