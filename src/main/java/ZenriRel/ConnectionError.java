package ZenriRel;

// An error found while opening a connection, before the data source is reached.
class ConnectionError extends ErrorInfo {
  ConnectionError(String message) {
    super(ErrorCategory.DATA_SOURCE, 0, message);
  }
}
