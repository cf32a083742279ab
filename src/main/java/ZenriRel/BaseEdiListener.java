package ZenriRel;

// Common supertype of the listeners an EDI reader or writer reports its events to.
public interface BaseEdiListener {
}
