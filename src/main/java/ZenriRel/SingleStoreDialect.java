/*
 * SQL dialect that names its driver class and builds an upsert in the form INSERT … SELECT … ON
 * DUPLICATE KEY UPDATE.
 */
package ZenriRel;

import java.util.List;

class SingleStoreDialect extends SqlDialectBase {
   @Override
   public String getDriverClassName() {
      return "cdata.jdbc.singlestore.SingleStoreDriver";
   }

   @Override
   public DriverInfo copy() {
      return new SingleStoreDialect();
   }

   @Override
   public String buildMergeSql(String targetTableName, String sourceTableOrQuery, List<String> colNames, int[] keyIndices) throws Exception {
      String q2 = "VALUES(";
      String q3 = ")";
      StringBuilder sb2 = new StringBuilder();

      for(int i = 0; i < colNames.size(); ++i) {
         String c = (String)colNames.get(i);
         boolean isKeyCol = false;

         // Linear scan: a column is a key when its position appears anywhere in keyIndices.
         for(int j = 0; j < keyIndices.length; ++j) {
            if (i == keyIndices[j]) {
               isKeyCol = true;
               break;
            }
         }

         if (!isKeyCol) {
            if (sb2.length() > 0) {
               sb2.append(",");
            }

            // For columns [id, name, qty] with keys [0], this builds
            // q(name)=VALUES(q(name)),q(qty)=VALUES(q(qty)), where q is quoteIdentifier.
            sb2.append(this.quoteIdentifier(c)).append("=").append(q2).append(this.quoteIdentifier(c)).append(q3);
         }
      }

      // The target and source text are inserted as given, without quoting, and the source is
      // aliased B.
      String queryString = "INSERT INTO " + targetTableName + " SELECT * FROM " + sourceTableOrQuery + " AS B " + "ON DUPLICATE KEY UPDATE " + sb2.toString();
      return queryString;
   }
}
