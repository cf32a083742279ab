/*
 * Lexical rules for a SQL tokenizer: backslash for escaping and unescaping, string-literal
 * prefixes, reserved parameter prefixes and operator characters; subclasses override what differs,
 * and DEFAULT keeps every base value.
 */
package ZenriRel;

public abstract class CharEscaper {

    public static final CharEscaper DEFAULT = new PlainEscaper();

    /**
     * Each getter builds a new array on every call, so callers can change the result freely.
     */
    public char[] getEscapeChars() {
        return new char[]{ '\\' };
    }

    public char[] getUnescapeChars() {
        return new char[]{ '\\' };
    }

    public String[] getLookupPrefixes() {
        return new String[]{ "_latin1",  "_utf8", "N" };
    }

    public String[] getReservedPrefixes() {
        return new String[]{ "?", "@" };
    }

    public String getOperatorChars() {
        return "!<=>*,+-%/|&";
    }

    public SoqlToken getToken(RecordMarker marker) throws Exception {
        return SoqlToken.NONE;
    }


    static final class PlainEscaper extends CharEscaper {

    }
}
