package ZenriRel;

public enum StatementType implements QueryType {
    SELECT,
    INSERT,
    UPDATE,
    DELETE,
    UPSERT,
    MERGE,
    GETDELETED,
    SP,
    EXEC,
    CALL,
    CREATE,
    CREATEVIEW,
    ALTERVIEW,
    TRUNCATE,
    UNKNOWN
}
