package ZenriRel;

// A settings source's current position in a result.
public interface Cursor {
}
