package ZenriRel;

// The parse context of one connection: statements parsed through it are written back in its SQL dialect.
public class Connection2 extends ParseContext {
    private final String dialect;

    public Connection2(String dialect) {
        this.dialect = dialect;
    }

    public String getDialect() {
        return dialect;
    }
}
