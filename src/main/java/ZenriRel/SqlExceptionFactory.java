/*
 * Turns an ErrorInfo into a DriverSQLException that carries the error's message and code, serving
 * as the SqlErrorFactory implementation.
 */
package ZenriRel;

import java.sql.SQLException;

public class SqlExceptionFactory implements SqlErrorFactory {
   
   /**
    * Constructs an instance of {@code SqlExceptionFactory}.
    */
   public SqlExceptionFactory() {
      super();
   }
   
   @Override
   public SQLException create(final ErrorInfo errorInfo) {
      return new DriverSQLException(errorInfo.getMessage(), errorInfo.getCode());
   }
   
}
