/*
 * Emits one picklist row per value of a table's picklist columns, carrying the table, column,
 * label, value, active and default flags, and an id of column|value. Without a RecordTypeId on the
 * table reference, a describe request calls process once per column. With one, a UI API
 * picklist-values response is parsed as JSON and onRecord is called once per value. execute sets
 * tableName2 and pushedLinked before either callback runs.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Loads picklist column metadata either from the Describe API or from the UI API endpoint.
 */
public class PicklistColumnHandler extends SalesforceColumnMetadata implements Listener {
	/**
	 * Internal object name resolved in execute and written into every row by both callbacks.
	 */
	private String tableName2 = null;
	/**
	 * When true, rows from process also carry the column name and, for dependent columns, the
	 * controller and the validity value.
	 */
	private boolean pushedLinked = false;

	@Override
	public void execute(ApiRequest connection) throws ParseException {
		initialize(connection);
		String tableName = FieldLabelResolver.getProperty((TableReference) query.getSource().getTableReference(), "TableName");
		tableName2 = getObjectInternalName(stripNames, this.connection, tableName);
		this.pushedLinked = StringUtils.toBoolean(connection.getParameter("pushedLinked"), false);
		String recordTypeId = FieldLabelResolver.getProperty((TableReference) query.getSource().getTableReference(), "RecordTypeId");
		if (StringUtils.isNullOrEmpty(recordTypeId)) {
			connection.executeWithOptions(new DescribeSObjectTag(), settings, this);
		} else {
			// Builds the ui-api/object-info/{object}/picklist-values/{recordTypeId} path on the
			// data services URL; the request is sent with the session id and JSON content types.
			String resource = SalesforceSessionLogin.getInstanceUrl(connection).getDataServicesUrl()
					.addPathSegments(new String[] {"ui-api", "object-info", tableName2, "picklist-values", recordTypeId})
					.build(false);
          RequestInfo info = SoapRequestFactory.newBearerRequest(connection, settings, resource, settings.getValue("SessionId"),
        	"application/json", "application/json");
			 ReportMetadataClient builder = new ReportMetadataClient(connection);
		          ArrayList<String> paths = new ArrayList<>();
		          paths.add("/picklistFieldValues/*");
		          paths.add("/picklistFieldValues/*/values");
		          builder.setPaths(paths);
		          Hashtable<String,String> mappings = new Hashtable<String,String>();
		          // Each field under picklistFieldValues is exposed as column_name, which onRecord
		          // reads back.
		          mappings.put("/json/picklistFieldValues/%", "column_name");
		          builder.setMappings(mappings);
		          if (pushedLinked) {
		            Hashtable<String,String> nestedSchemas = new Hashtable<String,String>();
		            nestedSchemas.put("/json/picklistFieldValues/%/controllerValues", "controllerValuesList");
		            builder.setNestedSchemas(nestedSchemas);
		          }
		          builder.setMode(ReportMetadataClient.DEFAULT_MODE);
		          builder.setListener(this);
			 RequestRunner.prepare(info, builder).send();
		}
	}

	@Override
	public void process(ConfigMap vte1) throws ParseException {
		int count = vte1.getCount("picklistvalues_value");
		// Columns without picklist values produce no rows.
		if (count == 0) {
			return;
		}
		String columnName = vte1.getValue("name");
		setColumnName(vte1, columnName);
		String tableName3 = context.getValues().getValue("columnname");
		// The controller name from the context takes precedence over the one on the column.
		String controllerName = StringUtils.firstNonEmpty(context.getValues().getValue("controllerName"), vte1.getValue("controllerName"));
		boolean hasController = !StringUtils.isNullOrEmpty(controllerName);
		for (int i = 0; i < count; i++) {
			context.setValue("tablename", tableName2);
	        context.setValue("columnname", tableName3);
	        if (pushedLinked) {
	            context.setValue("name", columnName);
	            if (hasController) {
	              context.setValue("linkedto", controllerName);
	              context.setValue("linkedcombo", vte1.getValueAt("picklistvalues_validfor", i));
	            }
	          }
	        context.setValue("picklist_isactive", vte1.getValueAt("picklistvalues_active", i));
	        context.setValue("picklist_isdefault", vte1.getValueAt("picklistvalues_defaultvalue", i));
	        context.setValue("picklist_label", vte1.getValueAt("picklistvalues_label", i));
	        context.setValue("picklist_value", vte1.getValueAt("picklistvalues_value", i));
	        // Example: column Status with value Open gives the id Status|Open.
	        context.setValue("id", tableName3 + "|" + context.getValues().getValue("picklist_value"));
	        context.writeRow();
		}
	}

	@Override
	public void onRecord(ApiRequest data) throws ParseException {
		PropertyMap values = data.getValues();
		// A value is marked default only when it equals defaultValue.value, and every value from
		// this endpoint is marked active.
		boolean isDefault = StringUtils.areEqual(values.getValue("defaultValue.value"), values.getValue("value"));
		data.setValue("tablename", tableName2);
		data.setValue("columnname", values.getValue("column_name"));
		data.setValue("picklist_isactive", "true");
		data.setValue("picklist_isdefault", isDefault ? "true" : "false");
		data.setValue("picklist_label", values.getValue("label"));
		data.setValue("picklist_value", values.getValue("value"));
		data.setValue("id", values.getValue("column_name") + "|" + values.getValue("value"));
		data.writeRow();
	}
}
