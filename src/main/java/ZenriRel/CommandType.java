package ZenriRel;

public enum CommandType
{
    RENAME_TABLE,
    ADD_COLUMNS
}
