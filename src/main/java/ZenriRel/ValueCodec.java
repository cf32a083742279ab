/*
 * Pairs a formatter with two parsers that share one style and mode, so a string can be parsed into
 * a value and re-rendered in the formatter's form.
 */
package ZenriRel;

class ValueCodec {

    private final ValueConverter formatter;

    private final ValueConverter altFormatter;

    private final ValueConverter parser;

    private final int style;

    private final int mode;

    public ValueCodec(ValueConverter formatter,
                          ValueConverter altFormatter,
                          ValueConverter parser,
                          int style,
                          int mode) {
        this.formatter = formatter;
        this.altFormatter = altFormatter;
        this.parser = parser;
        this.style = style;
        this.mode = mode;
    }

    public String format(Object value) {
        return formatter.format(value);
    }

    public Object parse(String value) throws ApiException3 {
        return parser.parse(value, style, mode);
    }

    /**
     * Round-trips through parse and then format, so any input the parser accepts comes back in the
     * formatter's canonical text.
     */
    public String normalize(String value) throws ApiException3 {
        return format(parse(value));
    }

    /**
     * altFormatter is used as a parser with the same style and mode, and normalizeAlternate still
     * renders its result through the main formatter.
     */
    public Object parseAlternate(String value) throws ApiException3 {
        return altFormatter.parse(value, style, mode);
    }

    public String normalizeAlternate(String value) throws ApiException3 {
        return format(parseAlternate(value));
    }
}
