/*
 * Enumerates filter comparison kinds, from equality and ordering to LIKE, IN and DISTINCT FROM.
 */
package ZenriRel;

public enum FilterOperator
{
    NONE,
    EQUAL,
    BIGGER_EQUAL,
    BIGGER,
    SMALLER_EQUAL,
    SMALLER,
    NOT_EQUAL,
    IS_NOT,
    IS,
    FALSE,
    TRUE,
    LIKE,
    IN,
    NOT_IN,
    CONTAINS,
    DISTINCT_FROM,
    NOT_DISTINCT_FROM,
    CUSTOM
}
