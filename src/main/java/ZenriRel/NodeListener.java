package ZenriRel;

// Told when a field of a composite element is read: its kind, name, the span it covers and its repeat count.
public interface NodeListener {
    void onNotify(AbstractField field, int kind, String name, int start, int end, int count, ListenerContext context);
}
