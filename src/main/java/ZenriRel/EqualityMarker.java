package ZenriRel;

// A comparison of two operands.
public interface EqualityMarker
{
}
