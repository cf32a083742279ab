package ZenriRel;

// The X12 text format: segments start on a new line when indented, the release character can be switched off and values wrapped over lines are joined again.
public class EdiValidator extends SchemaValidator {
    private final boolean indented;
    private boolean escaping = true;
    private boolean wrapValues;

    public EdiValidator(boolean indented) {
        this.indented = indented;
    }

    public void setEscaping(boolean escaping) {
        this.escaping = escaping;
    }

    public void setWrapValues(boolean wrapValues) {
        this.wrapValues = wrapValues;
    }

    @Override
    public String getPrefix() {
        return indented ? "\r\n" : "";
    }

    @Override
    public Segment parseSegment(ParseInput input, String text) throws ApiException {
        if (wrapValues) {
            text = text.replace("\r", "").replace("\n", "");
        }
        if (escaping) {
            return super.parseSegment(input, text);
        }
        char release = getDelimiters().getReleaseChar();
        getDelimiters().setReleaseChar('\0');
        try {
            return super.parseSegment(input, text);
        } finally {
            getDelimiters().setReleaseChar(release);
        }
    }
}
