package ZenriRel;

import java.sql.SQLException;

public class SqlExceptionFactory implements ExceptionFactory {
   
   /**
    * Constructs an instance of {@code SqlExceptionFactory}.
    */
   public SqlExceptionFactory() {
      super();
   }
   
   @Override
   public SQLException create(final ErrorInfo errorInfo) {
      return new SqlExceptionImpl(errorInfo);
   }
   
}
