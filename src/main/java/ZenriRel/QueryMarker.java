package ZenriRel;

// A function the driver evaluates itself, so a query calling it cannot be left to the data source.
public interface QueryMarker
{
}
