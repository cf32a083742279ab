package ZenriRel;

public enum MergeClauseType
{
    MERGE_UPDATE,
    MERGE_INSERT,
    MERGE_DELETE
}
