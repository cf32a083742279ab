package ZenriRel;

public final class MessageCodes {
    public static final String XCS_2003 = "A long option name is required to build an option without a short name.";
    public static final String XCS_2004 = "An option needs a short or a long name.";

    private MessageCodes() {
    }
}
