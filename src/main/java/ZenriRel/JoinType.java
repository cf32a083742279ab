/*
 * Lists the join kinds a query can carry, plus NONE.
 */
package ZenriRel;

public enum JoinType {
    LEFT, RIGHT, FULL, INNER, CROSS, NATURAL, COMMA, LEFT_SEMI, LEFT_ANTI, NONE
}
