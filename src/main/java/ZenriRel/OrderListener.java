package ZenriRel;

// Listener of an ordering.
public interface OrderListener {
}
