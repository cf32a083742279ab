package ZenriRel;

import java.util.HashMap;

// Maps each ContentVersion id of a query result to its ContentDocumentId.
class DocumentIdCollector implements ExecuteOptions
{
    private final HashMap<String, String> ids = new HashMap<String, String>();

    @Override
    public void process(ConfigMap row) throws ApiException3
    {
        ids.put(row.get("Id"), row.get("ContentDocumentId"));
    }

    public HashMap<String, String> getIdMap()
    {
        return ids;
    }
}
