package ZenriRel;

// What a procedure/function listing should include and how it is returned.
public class MetadataListOptions
{
    public boolean expandCatalogSchemas;
    public boolean includeProcedures = true;
    public boolean includeFunctions = true;
    public boolean sortResults;
    public boolean loadDetails;
}
