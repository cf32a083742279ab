package ZenriRel;

// The rows a settings source holds.
public interface RowSet {
}
