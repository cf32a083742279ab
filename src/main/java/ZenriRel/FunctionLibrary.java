package ZenriRel;

// The catalog the SQL functions look databases and schemas up in.
public interface FunctionLibrary {
    DatabaseInfo findDatabase(String name);

    SchemaDocument findSchema(String uri);

    Object getConnection(String name);
}
