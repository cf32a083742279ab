package ZenriRel;

// One page of a statement's paged results.
public interface PageEntry
{
}
