/*
 * Three-valued degree of completeness: complete, none or partial.
 */
package ZenriRel;

public enum Completeness {
    Complete,
    None,
    Partial
}
