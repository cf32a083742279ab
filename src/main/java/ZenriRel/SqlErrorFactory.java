package ZenriRel;

// Makes the java.sql exception the driver throws for an error.
public interface SqlErrorFactory {
    java.sql.SQLException create(ErrorInfo errorInfo);
}
