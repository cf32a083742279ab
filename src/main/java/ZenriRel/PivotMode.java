package ZenriRel;

/**
 * The execution modes for the pivot query
 */
public enum PivotMode {
    /**
     * Declaration order fixes ordinal(): PIVOT is 0, UNPIVOT is 1.
     */
    PIVOT,
    UNPIVOT
}
