package ZenriRel;

// The layout of a Salesforce report, read from reportMetadata/reportFormat.
enum ReportFormat {
  UNKNOWN,
  TABULAR,
  SUMMARY,
  MATRIX
}
