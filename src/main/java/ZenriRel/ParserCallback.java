package ZenriRel;

// The receiver of a CoreParser's events.
public interface ParserCallback extends ParserListener {
}
