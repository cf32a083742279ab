package ZenriRel;

// How element values are written out: the separator put between the components of a composite element.
public class OutputFormat {
    private final String lineSeparator;

    public OutputFormat(String lineSeparator) {
        this.lineSeparator = lineSeparator == null ? "" : lineSeparator;
    }

    public String getLineSeparator() {
        return lineSeparator;
    }
}
