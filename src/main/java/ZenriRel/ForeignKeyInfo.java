package ZenriRel;

// One column pair of a foreign key: the referenced (primary) column and the referencing (foreign) column.
public class ForeignKeyInfo {
    public final PrimaryKeyInfo primaryKey;
    public final String foreignCatalog;
    public final String foreignSchema;
    public final String foreignTable;
    public final String foreignColumn;
    public final String foreignKeyName;

    public ForeignKeyInfo(PrimaryKeyInfo primaryKey, String foreignCatalog, String foreignSchema, String foreignTable,
            String foreignColumn, String foreignKeyName) {
        this.primaryKey = primaryKey;
        this.foreignCatalog = foreignCatalog;
        this.foreignSchema = foreignSchema;
        this.foreignTable = foreignTable;
        this.foreignColumn = foreignColumn;
        this.foreignKeyName = foreignKeyName;
    }
}
