package ZenriRel;

// Told what a parsed SQL text defines: tables, aliases, views, fields and result columns.
public interface ParserCallbacks
{
    void columnDefined(String tableName, String fieldName, int length, String label);

    void fieldLabelDefined(String tableName, String fieldName, String label);

    void reset();

    void queryColumnDefined(String query, String label, int type, String name);

    void styleDefined(int size, String style);

    void tableDefined(String tableName, String tableLabel);

    void aliasDefined(String aliasName, String origTableName, String aliasLabel, String origTableLabel);

    void viewDefined(String tableName, String sql, String tableLabel);

    void relationshipDefined(String tableName, String relationshipName, String fieldName);

    void fieldDefined(String fieldName);

    void fieldAliasDefined(String fieldName, String tableName, String name, String label);

    void resultColumnDefined(int index, String label, int type, String fieldName, String tableName, String origTablename, String columnLabel, int header);
}
