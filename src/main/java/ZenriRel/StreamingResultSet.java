package ZenriRel;

// A page result whose rows are still being streamed in from the source.
public interface StreamingResultSet extends ResultSet2 {
}
