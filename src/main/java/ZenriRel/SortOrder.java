package ZenriRel;

public enum SortOrder
{
    Asc,
    Desc
}
