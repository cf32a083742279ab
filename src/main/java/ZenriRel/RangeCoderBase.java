package ZenriRel;

// Common base of the range coders.
public abstract class RangeCoderBase
{
}
