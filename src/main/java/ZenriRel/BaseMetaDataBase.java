package ZenriRel;

// Common root of the metadata providers of the data sources.
public abstract class BaseMetaDataBase {
    protected BaseMetaDataBase() {
    }
}
