package ZenriRel;

// How a value written by JsonValueWriter is rendered.
public enum JsonValueKind {
    STRING
}
