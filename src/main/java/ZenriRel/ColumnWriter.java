package ZenriRel;

// Receives the recorded path entries of an ElementPathRecorder: full path key, text value, escape flag.
interface ColumnWriter {
  void writeColumn(String key, String value, boolean escape) throws ApiException3;
}
