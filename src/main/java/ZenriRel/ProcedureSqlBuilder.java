package ZenriRel;

final class ProcedureSqlBuilder {
   private String definer = "admin";
   private String name;
   private ColumnMetadata[] parameters;
   /**
    * Both build methods reuse this one buffer, so builds running on two threads at once would mix
    * their output.
    */
   private StringBuilder buffer = new StringBuilder();

   public void setName(String name) {
      this.name = name;
   }

   public void setParameters(ColumnMetadata[] parameters) {
      this.parameters = parameters;
   }

   public String buildParameterList() {
      this.buffer.setLength(0);
      if(this.parameters != null) {
         ColumnMetadata[] ps = this.parameters;
         int len = ps.length;

         for(int i = 0; i < len; ++i) {
            ColumnMetadata p = ps[i];
            // The buffer was cleared above, so a non-empty buffer means an earlier entry and needs
            // a separator.
            if(this.buffer.length() > 0) {
               this.buffer.append(", ");
            }

            // Mode 1 is IN, 2 is INOUT and 4 is OUT. Any other mode is written as IN.
            if(p.getMode() == 1) {
               this.buffer.append("IN ");
            } else if(p.getMode() == 2) {
               this.buffer.append("INOUT ");
            } else if(p.getMode() == 4) {
               this.buffer.append("OUT ");
            } else {
               this.buffer.append("IN ");
            }

            this.buffer.append(p.getName()).append(" ");
            this.buffer.append(SqlTypeFormatter.formatType(p.getTypeName(), p.getLength(), p.getPrecision(), p.getScale(), Boolean.valueOf(true)));
         }
      }

      return this.buffer.toString();
   }

   public String buildCreateSql() {
      // The list is taken as a String before the buffer is cleared again, because building the
      // list uses the same buffer.
      String parameterList = this.buildParameterList();
      this.buffer.setLength(0);
      // This gives, for example, CREATE DEFINER=`admin`@`localhost` PROCEDURE `p`(IN a <type>),
      // followed by READS SQL DATA and an empty BEGIN END on separate lines. Null parameters give
      // ().
      this.buffer.append("CREATE DEFINER=`").append(this.definer).append("`@`localhost` PROCEDURE `").append(this.name).append("`(").append(parameterList).append(")").append(Strings.NEWLINE).append("\tREADS SQL DATA").append(Strings.NEWLINE).append("BEGIN").append(Strings.NEWLINE).append("END");
      return this.buffer.toString();
   }
}
