package ZenriRel;

public interface QueryType {
    QueryType SELECT = StatementType.SELECT;
    QueryType INSERT = StatementType.INSERT;
    QueryType UPDATE = StatementType.UPDATE;
    QueryType DELETE = StatementType.DELETE;
    QueryType UPSERT = StatementType.UPSERT;
    QueryType MERGE = StatementType.MERGE;
    QueryType GETDELETED = StatementType.GETDELETED;
    QueryType SP = StatementType.SP;
    QueryType EXEC = StatementType.EXEC;
    QueryType CALL = StatementType.CALL;
    QueryType CREATE = StatementType.CREATE;
    QueryType CREATEVIEW = StatementType.CREATEVIEW;
    QueryType ALTERVIEW = StatementType.ALTERVIEW;
    QueryType TRUNCATE = StatementType.TRUNCATE;
    QueryType UNKNOWN = StatementType.UNKNOWN;
}
