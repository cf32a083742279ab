package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists tables as rows. process is called back once per table to fill tables; execute then writes
 * those rows out.
 */
public class TableMetadataHandler extends SalesforceQueryBase implements ActionHandler, ExecuteOptions {
   // Reserved name parts that mark a table as non-standard
   private static final String[] reservedPrefixes = {
         "__b"
         ,"__c"
         ,"__ChangeEvent"
         ,"__chn"
         ,"__cio"
         ,"__dg"
         ,"__dlm"
         ,"__dlo"
         ,"__dmo"
         ,"__dso"
         ,"__e"
         ,"__Feed"
         ,"__ka"
         ,"__kav"
         ,"__mdt"
         ,"__Share"
         ,"__x"
         ,"__xo"
   };
   
   //# MEMBER VARIABLES *******************************************************
   
   // True to include non-queryable tables
   private boolean exposeNonQueryable = false;
   // The alias generator for table names
   private final AliasGenerator aliasGenerator = new AliasGenerator();
   // The table metadata list
   private final List<ConfigMap> tables = new ArrayList<>();
   // The plain table list
   private final List<String> tableNames = new ArrayList<>();
   
   //# ACTION HANDLER METHODS *************************************************
   
   @Override
   public void execute(ApiRequest request) throws ApiException3 {
      // ExposeNonQueryable overrides the field only when it is non-blank. Otherwise the current
      // value is kept.
      BindOptions options = (BindOptions)request.getOption("connection");
      
      // Configure payload settings
      if (!Strings.isBlank(options.get("ExposeNonQueryable"))) {
         exposeNonQueryable = Strings.toBoolean(options.get("ExposeNonQueryable"), false);
      }
      
      // Process the query
      super.initialize(request);
      settings.put("connectionobject", connectionObject);
      
      rows.clear();
      
      // Collect the tables through processTable
      ApiRequest actionHandler = request;
      // This handler is the callback. process fills tables and tableNames before the loops below
      // run.
      actionHandler.execute(new ExtensionFilter(), settings, this);
      
      // Table descriptions are loaded only when the connection asks for them
      DescriptionLoader loader = null;
      String payloadContent = options.get("IncludeMetadataDescription");
      
      // Descriptions are loaded only for "Tables" or "TablesAndColumns".
      if (!Strings.equals(payloadContent, "Blank")
            && (Strings.equals(payloadContent, "Tables") || Strings.equals(payloadContent, "TablesAndColumns")) == true) {
         // tableNames holds internal names, which are recorded before any display alias replaces
         // tablename.
         loader = new DescriptionLoader(tableNames);
         actionHandler.execute(loader, settings);
      }
      
      // Output metadata about each table
      for (ConfigMap table : tables) {
         for (String key : table.keys()) {
            context.put(key, table.get(key));
         }
         if (loader != null) {
            // The description is looked up by the internal name, because tablename may already
            // hold an alias.
            context.put("Description", loader.getObjectDescription(table.get("internal")));
         }
         context.nextRow();
      } // for (table..)
      
      // Add the OrderItemsRest table when the order API is enabled
      if (options.getBoolean("EnableOrderAPI", false)) {
         // The output is reset before this extra row, which is added after all real tables.
         context.getOutput().reset(null);
         context.put("TableName", "OrderItemsRest");
         context.put("BaseCatalogName", options.getCatalogName());
         context.put("BaseSchemaName", options.getSchemaName());
         context.put("TableType", "TABLE");
         context.put("IsUpdateable", "false");
         context.put("IsDeletable", "false");
         context.put("IsInsertable", "true");
         context.put("SupportGetDeleted", "false");
         context.nextRow();
      }
   }
   
   @Override
   public String getOperationName() {
      return null;
   }
   
   //# INTERFACE ExecuteOptions METHODS ***************************************
   
   @Override
   public void process(ConfigMap fields) throws ApiException3 {
      // Non-queryable tables are skipped unless exposeNonQueryable is set. The queryable value is
      // normalized before it is compared with "true".
      if (exposeNonQueryable || Strings.normalize(fields.get("queryable")).equals("true")) {
         final String internalTableName = fields.get("tablename");
         // A table that is createable, updateable or deletable is reported as TABLE, otherwise as
         // VIEW.
         final boolean updateable = Strings.isTrue(fields.get("createable"), true)
               || Strings.isTrue(fields.get("updateable"), true)
               || Strings.isTrue(fields.get("deletable"), true);
         // The original name is kept under "internal" before tablename may be overwritten below.
         fields.put("internal", internalTableName);
         tableNames.add(fields.get("tablename"));
         
         // Give the table a simplified display name
         if (useDisplayNames) {
            // With display names on, the alias comes from the label and the internal name is no
            // longer shown.
            fields.put("tablename", aliasGenerator.generate(fields.get("label")));
         } else if (stripCustomSuffix) {
            // The "__c" suffix is dropped before the alias is generated, e.g. "Invoice__c" is
            // based on "Invoice". Other names are reserved in the generator instead.
            if (internalTableName.endsWith("__c")) {
               fields.put("tablename",
                     aliasGenerator.generate(internalTableName.substring(0, internalTableName.length() - 3), internalTableName));
            } else {
               aliasGenerator.reserve(internalTableName);
            }
         }
         
         // Despite its name, isStandard is true for custom or suffixed tables. IsStandardTable
         // stores its negation.
         final boolean isStandard = Strings.toBoolean(fields.get("custom"), false) || isSystemTable(internalTableName);
         fields.put("IsStandardTable", Strings.toText(!isStandard));
         fields.put("IsUpdateable", Strings.defaultIfEmpty(fields.get("updateable"), "false"));
         fields.put("IsInsertable", Strings.defaultIfEmpty(fields.get("createable"), "false"));
         fields.put("IsDeletable", Strings.defaultIfEmpty(fields.get("deletable"), "false"));
         fields.put("BaseCatalogName", ((BindOptions) context.getOption("connection")).getCatalogName());
         fields.put("BaseSchemaName", ((BindOptions) context.getOption("connection")).getSchemaName());
         fields.put("TableType", updateable ? "TABLE" : "VIEW");
         // Bulk support requires the table to be queryable and to have a keyPrefix greater than 0.
         fields.put("other:supportsBulk", Strings.toText(Strings.toBoolean(fields.get("queryable"), false)
               && (fields.getInt("keyPrefix") > 0)));
         
         tables.add(fields);
      }
   }
   
   //# PUBLIC METHODS *********************************************************
   
   /**
    * Returns {@code true} if the specified {@code tableName} matches one of
    * the reserved name parts.
    *
    * @param tableName  the name of the table to check
    * @return {@code true} if the specified table name matches, however
    * {@code false} if it does not
    */
   public static boolean isSystemTable(String tableName) {
      // Despite the array name, entries are matched against the end of the name. "Invoice__c"
      // matches "__c".
      for (String prefix : TableMetadataHandler.reservedPrefixes) {
         if (Strings.endsWith(tableName, prefix, true)) {
            return true;
         }
      }
      return false;
   }
   
}
