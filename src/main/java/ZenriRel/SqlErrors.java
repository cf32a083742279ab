package ZenriRel;

import java.sql.SQLException;

// The SQLException a JDBC caller gets for an error description or for any failure.
final class SqlErrors {
  private static final SqlErrorFactory FACTORY = new SqlExceptionFactory();

  private SqlErrors() {
  }

  static SQLException fromError(ErrorInfo error) {
    return FACTORY.create(error);
  }

  static SQLException fromThrowable(Throwable error) {
    if (error instanceof SQLException) {
      return (SQLException) error;
    }
    SQLException exception = new DriverSQLException(Strings.getErrorMessage(error));
    exception.initCause(error);
    return exception;
  }
}
