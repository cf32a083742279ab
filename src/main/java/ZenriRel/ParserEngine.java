package ZenriRel;

// Splits an X12 document into segments, taking the separators from its ISA header, and hands the envelopes and segments to its event sink.
public class ParserEngine implements ParseInput {
    private EdiEventSink sink;
    private SchemaValidator validator;
    private Schema schema;
    private boolean crossFieldValidation;
    private boolean fieldDatatypeValidation;
    private boolean allowTrailingSeparator;
    private boolean allowShortIsa;
    private String isaDelimiter = "";
    private String extraData = "";
    private int segmentNumber;
    private int line;
    private int lineStart;
    private int column;
    private int interchanges;
    private int groups;
    private int transactions;
    private int segments;
    private int depth;

    public ParserEngine(EdiParserBase owner) {
        owner.attach(this);
    }

    public void setEventSink(EdiEventSink sink) {
        this.sink = sink;
    }

    public void setValidator(SchemaValidator validator) {
        this.validator = validator;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
        validator.setSchema(schema);
    }

    public void reset() {
        schema = null;
        extraData = "";
        segmentNumber = 0;
        line = 1;
        lineStart = 0;
        column = 1;
        interchanges = 0;
        groups = 0;
        transactions = 0;
        segments = 0;
        depth = 0;
    }

    public boolean isCrossFieldValidation() {
        return crossFieldValidation;
    }

    public void setCrossFieldValidation(boolean b) {
        crossFieldValidation = b;
    }

    public boolean isFieldDatatypeValidation() {
        return fieldDatatypeValidation;
    }

    public void setFieldDatatypeValidation(boolean b) {
        fieldDatatypeValidation = b;
    }

    public boolean isAllowTrailingSeparator() {
        return allowTrailingSeparator;
    }

    public void setAllowTrailingSeparator(boolean b) {
        allowTrailingSeparator = b;
    }

    public boolean isAllowShortIsa() {
        return allowShortIsa;
    }

    public void setAllowShortIsa(boolean b) {
        allowShortIsa = b;
    }

    public String getIsaDelimiter() {
        return isaDelimiter;
    }

    public void setIsaDelimiter(String s) {
        isaDelimiter = s == null ? "" : s;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getSegmentIdxPath() {
        int[] counts = {interchanges, groups, transactions, segments};
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            path.append('/').append(counts[i]);
        }
        return path.toString();
    }

    @Override
    public int getSegmentNumber() {
        return segmentNumber;
    }

    @Override
    public int getLine() {
        return line;
    }

    @Override
    public int getColumn() {
        return column;
    }

    public void parse(String data) throws ApiException {
        Delimiters d = validator.getDelimiters();
        int pos = 0;
        while (pos < data.length()) {
            int start = pos;
            while (pos < data.length() && Character.isWhitespace(data.charAt(pos))) {
                pos++;
            }
            advance(data, start, pos);
            extraData = data.substring(start, pos);
            if (pos >= data.length()) {
                break;
            }
            if (extraData.length() > 0) {
                sink.onText(extraData);
            }
            if (data.startsWith("ISA", pos)) {
                readIsaDelimiters(data, pos, d);
            }
            int end = pos;
            while (end < data.length() && data.charAt(end) != d.getSegmentDelimiter()) {
                end += d.getReleaseChar() != 0 && data.charAt(end) == d.getReleaseChar() ? 2 : 1;
            }
            end = Math.min(end, data.length());
            String text = data.substring(pos, end);
            column = pos - lineStart + 1;
            segmentNumber++;
            if (!allowTrailingSeparator && text.length() > 0 && text.charAt(text.length() - 1) == d.getElementDelimiter()) {
                sink.notifyError(1040, "Segment " + segmentNumber + " ends with an element separator.");
            }
            dispatch(validator.parseSegment(this, text));
            advance(data, pos, Math.min(end + 1, data.length()));
            pos = end + 1;
        }
    }

    private void dispatch(Segment segment) {
        String id = segment.getId();
        if ("ISA".equals(id)) {
            interchanges++;
            groups = 0;
            depth = 1;
            sink.startInterchange(segment);
        } else if ("GS".equals(id)) {
            groups++;
            transactions = 0;
            depth = 2;
            sink.startGroup(segment);
        } else if ("ST".equals(id)) {
            transactions++;
            segments = 1;
            depth = 4;
            if (crossFieldValidation || fieldDatatypeValidation) {
                String type = segment.getElementCount() > 0 ? segment.getElement(0).getRawValue().trim() : "";
                sink.loadSchema(validator, type);
            }
            sink.startTransaction(segment);
        } else if ("SE".equals(id)) {
            segments++;
            sink.endTransaction(segment);
            setSchema(null);
            depth = 3;
        } else if ("GE".equals(id)) {
            sink.endGroup(segment);
            depth = 1;
        } else if ("IEA".equals(id)) {
            sink.endInterchange(segment);
            depth = 0;
        } else {
            segments++;
            if (schema != null && !schema.contains(id)) {
                sink.onUnknown(segment);
            } else {
                sink.onSegment(segment);
            }
        }
    }

    private void readIsaDelimiters(String data, int pos, Delimiters d) throws ApiException {
        char element = isaDelimiter.length() > 0 ? isaDelimiter.charAt(0) : data.charAt(pos + 3);
        int component;
        int repetition;
        if (!allowShortIsa) {
            if (data.length() < pos + 106) {
                throw new ApiException(1030, "The ISA segment is shorter than 106 characters.");
            }
            repetition = pos + 82;
            component = pos + 104;
        } else {
            int count = 0;
            int i = pos;
            repetition = -1;
            while (count < 16 && i < data.length()) {
                if (data.charAt(i++) == element) {
                    count++;
                    if (count == 11) {
                        repetition = i;
                    }
                }
            }
            if (count < 16 || i + 1 >= data.length()) {
                throw new ApiException(1030, "The ISA segment is incomplete.");
            }
            component = i;
        }
        d.setElementDelimiter(element);
        char rep = repetition < 0 ? 0 : data.charAt(repetition);
        d.setRepetitionDelimiter(Character.isLetterOrDigit(rep) || rep == element ? 0 : rep);
        d.setComponentDelimiter(data.charAt(component));
        d.setSegmentDelimiter(data.charAt(component + 1));
    }

    private void advance(String data, int from, int to) {
        for (int i = from; i < to; i++) {
            if (data.charAt(i) == '\n') {
                line++;
                lineStart = i + 1;
            }
        }
    }
}
