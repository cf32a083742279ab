/*
 * Enum constants naming query clause kinds, such as Where, Join, OrderBy and Limit.
 */
package ZenriRel;

public enum ClauseType
{
    NoTableSelectListItem,
    None,
    Where,
    Join,
    Grouping,
    Having,
    OrderBy,
    Limit,
    Offset,
    SubSelect,
    Union,
    SelectListItem,
    Full
}
