package ZenriRel;

import java.util.List;

public interface SchemaApi {
    List<String> listSchemas();

    String getSchema(String name) throws Exception;
}
