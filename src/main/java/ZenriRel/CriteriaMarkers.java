package ZenriRel;

// Markers reported to an error handler in place of a clause: PRUNED says criteria were moved into a parent-to-child subquery.
public enum CriteriaMarkers
{
    PRUNED
}
