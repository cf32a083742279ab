package ZenriRel;

// The Salesforce API a query is sent through.
enum ApiMode {
  UNKNOWN,
  SOAP_API,
  BULK_API_V1,
  BULK_API_V2
}
