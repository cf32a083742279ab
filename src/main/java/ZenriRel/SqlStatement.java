package ZenriRel;

// A statement of the parsed SQL tree, as the normaliser and the SQL writer take it.
public interface SqlStatement {
}
