/*
 * Produces result rows that describe polymorphic references. For each column flagged
 * IsPolymorphic, it writes one row per table in that column's comma-separated referenceto list,
 * giving key names and the referenced table. execute handles the single object named by the
 * objectName parameter, or every table the connection lists when that parameter is blank. It calls
 * initialize before reading the connection.
 */
package ZenriRel;

public class PolymorphicReferenceMetadata extends SalesforceQueryBase implements ActionHandler {
   
   @Override
   public void execute(ApiRequest request) throws ApiException3 {
      super.initialize(request);
      
      final String objectName = request.getParameter("objectName");
      if (Strings.isBlank(objectName)) {
         try {
            for (TableInfo table : ((ConnectionContext) connection).listTables(null, null, null, false).getTables()) {
               addPolymorphicKeys(request, table.getName());
            }
         } catch (Exception e) {
            throw RteExceptions.dataSourceException(e);
         }
      } else {
         addPolymorphicKeys(request, objectName);
      }
   }
   
   @Override
   public String getOperationName() {
      // Returns null, so no operation name is reported.
      return null;
   }
   
   /**
    * Adds a row for every table referenced by each polymorphic column of the
    * specified {@code objectName}.
    *
    * @param request  the request receiving the rows
    * @param objectName  the name of the object whose columns are examined
    */
   private void addPolymorphicKeys(ApiRequest request, String objectName) throws ApiException3 {
      for (FieldMetadata field : ConfigParser.describe(request, objectName).getColumns()) {
         if (Strings.toBoolean(field.resolve("IsPolymorphic"), false)) {
            String[] references = Strings.split(field.resolve("referenceto"), ",");
            String name = field.getName();
            String label = field.getLabel();
            String type = field.getTypeName();
            if (references.length > 0) {
               // Each referenced table yields its own row, with Id as the referenced column, and
               // nextRow closes that row before the next reference.
               for (String reference : references) {
                  request.put("TableName", objectName);
                  request.put("ColumnName", type);
                  request.put("PrimaryKeyName", SoapTypes.buildKey(name, label, reference, "Id"));
                  request.put("ForeignKeyName", SoapTypes.buildForeignKey(field, name, label, reference, "Id"));
                  request.put("ReferencedColumnName", "Id");
                  request.put("ReferencedTableName", reference);
                  request.put("SalesforceType", field.resolve("sf_type"));
                  request.put("RelationshipName", field.resolve("relationshipName"));
                  request.nextRow();
               }
            }
         }
      }
   }
   
}
