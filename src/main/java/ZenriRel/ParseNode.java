package ZenriRel;

// A parsed script node: the source it was read from and the line it starts on there.
public class ParseNode {
    public Loader source;
    public int line;

    public ParseNode(Loader source, int line) {
        this.source = source;
        this.line = line;
    }
}
