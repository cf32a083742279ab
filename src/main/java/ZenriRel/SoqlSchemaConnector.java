/*
 * Connector that registers a "soql" mode carrying the Salesforce settings plus schema-only query
 * support, and selects that mode when QueryPassthrough is true.
 */
package ZenriRel;

public class SoqlSchemaConnector extends ConnectorBase {
   @Override
   public void initialize() {
      PropertyStore2 config = new PropertyStore2();
      SalesforceConfigRegistry.registerSettings(config);
      config.put(ConfigKey.SupportSchemaOnlyQuery, Boolean.valueOf(true));
      this.register("soql", config);
   }

   @Override
   protected String getActiveMode() {
      boolean passthrough = StringUtils.parseBoolean(this.getProperties().getProperty("QueryPassthrough"), false);
      // A missing property counts as false, which gives "default".
      return passthrough ? "soql" : "default";
   }
}
