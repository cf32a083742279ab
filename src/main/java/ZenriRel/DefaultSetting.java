package ZenriRel;

class DefaultSetting extends SqlWriter {
   public DefaultSetting(Connection2 conn) {
      super(conn);
      // Takes the connection's dialect when present, else the default builder's dialect.
      if(conn != null && conn.getDialect() != null) {
         this.setDialect(conn.getDialect());
      } else {
         this.setDialect(QueryBuilder.DEFAULT.getDialect());
      }

   }

   @Override
   public SqlWriter copy() {
      return new DefaultSetting(this.getConnection());
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // Never throws, because clone is just copy() for the same connection.
      return this.copy();
   }
}
