package ZenriRel;

// Receives the recorded path entries of an ElementPathRecorder: full path key, text value, raw flag.
interface ColumnWriter {
  void writeColumn(String key, String value, boolean raw) throws ApiException3;
}
