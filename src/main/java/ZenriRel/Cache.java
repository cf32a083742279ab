package ZenriRel;

// The local cache a settings source keeps query results in.
public interface Cache {
}
