package ZenriRel;

// A parsed statement handed to an executor, with its mode and bound parameters.
public class ExecuteCommand {
    private final ParsedStatement parsed;
    private final int mode;
    private final ElementList parameters;
    private final String cursorName;

    public ExecuteCommand(ParsedStatement parsed, int mode) {
        this(parsed, mode, null, null);
    }

    public ExecuteCommand(ParsedStatement parsed, int mode, ElementList parameters, String cursorName) {
        this.parsed = parsed;
        this.mode = mode;
        this.parameters = parameters == null ? new ElementList() : parameters;
        this.cursorName = cursorName;
    }

    public ParsedStatement getParsed() {
        return parsed;
    }
}
