package ZenriRel;

// Parses delimited (by default comma-separated) text written in chunks (quoted cells, doubled quotes, CR/LF/CRLF line ends) and hands each cell and row end to a RowSink.
public class CsvParser {
    private final RowSink sink;
    private final char delimiter;
    private final StringBuilder cell = new StringBuilder();
    private boolean inQuotes;
    private boolean quotePending;
    private boolean cellQuoted;
    private boolean skipLineFeed;
    private boolean rowStarted;

    public CsvParser(RowSink sink) {
        this(sink, ',');
    }

    public CsvParser(RowSink sink, char delimiter) {
        this.sink = sink;
        this.delimiter = delimiter;
    }

    public void write(char[] buffer, int offset, int length) {
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            char c = buffer[i];
            if (skipLineFeed) {
                skipLineFeed = false;
                if (c == '\n') {
                    continue;
                }
            }
            if (quotePending) {
                quotePending = false;
                if (c == '"') {
                    cell.append('"');
                    continue;
                }
                inQuotes = false;
            }
            if (inQuotes) {
                if (c == '"') {
                    quotePending = true;
                } else {
                    cell.append(c);
                }
                continue;
            }
            if (c == '"' && cell.length() == 0 && !cellQuoted) {
                inQuotes = true;
                cellQuoted = true;
                rowStarted = true;
            } else if (c == delimiter) {
                endCell();
                rowStarted = true;
            } else if (c == '\r' || c == '\n') {
                if (rowStarted || cell.length() > 0) {
                    endRow();
                }
                skipLineFeed = c == '\r';
            } else {
                cell.append(c);
                rowStarted = true;
            }
        }
    }

    public void flushRow() {
        quotePending = false;
        inQuotes = false;
        skipLineFeed = false;
        if (rowStarted || cell.length() > 0) {
            endRow();
        }
    }

    public void close() {
        flushRow();
    }

    private void endCell() {
        sink.onColumnValue(cell.toString());
        cell.setLength(0);
        cellQuoted = false;
    }

    private void endRow() {
        endCell();
        sink.onRowEnd();
        rowStarted = false;
    }
}
