package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Loads picklist column metadata either from the Describe API or from the UI API endpoint.
 */
public class PicklistColumnHandler extends SalesforceColumnMetadata implements Listener {
	private String tableName2 = null;
	private boolean pushedLinked = false;

	@Override
	public void initialize2(ConnectionConfig connection) throws ParseException {
		setUp(connection);
		String tableName = FieldLabelResolver.getValue((Expression) statement.getTarget().getExpression(), "TableName");
		tableName2 = resolveTableName(parserContext, settings, tableName);
		this.pushedLinked = StringUtils.toBoolean(connection.getParameter("pushedLinked"), false);
		String recordTypeId = FieldLabelResolver.getValue((Expression) statement.getTarget().getExpression(), "RecordTypeId");
		if (StringUtils.isNullOrEmpty(recordTypeId)) {
			connection.runQuery(new DescribeSObjectTag(), configLookup, this);
		} else {
			String resource = JobContext.from(connection).getUrlBuilder()
					.appendSegments(new String[] {"ui-api", "object-info", tableName2, "picklist-values", recordTypeId})
					.build(false);
          AbstractInfo info = StoreFactory.createRequest(connection, configLookup, resource, configLookup.getValue("SessionId"),
        	"application/json", "application/json");
			 ReportMetadataClient builder = new ReportMetadataClient(connection);
		          ArrayList<String> paths = new ArrayList<>();
		          paths.add("/picklistFieldValues/*");
		          paths.add("/picklistFieldValues/*/values");
		          builder.setPaths(paths);
		          Hashtable<String,String> mappings = new Hashtable<String,String>();
		          mappings.put("/json/picklistFieldValues/%", "column_name");
		          builder.setMappings(mappings);
		          if (pushedLinked) {
		            Hashtable<String,String> nestedSchemas = new Hashtable<String,String>();
		            nestedSchemas.put("/json/picklistFieldValues/%/controllerValues", "controllerValuesList");
		            builder.setNestedSchemas(nestedSchemas);
		          }
		          builder.setMode(ReportMetadataClient.DEFAULT_MODE);
		          builder.setListener(this);
			 RequestExecutor.create(connection, info, builder).run();
		}
	}

	@Override
	public void writePicklistRows(PropertyMap vte1) throws ParseException {
		int count = vte1.getCount("picklistvalues_value");
		String columnName = vte1.getValue("name");
		setColumnName(vte1, columnName);
		String tableName3 = rowWriter.getValues().getValue("columnname");
		String controllerName = rowWriter.getValues().getValue("controllerName");
		boolean hasController = !StringUtils.isNullOrEmpty(controllerName);
		for (int i = 0; i < count; i++) {
			rowWriter.setValue("tablename", outputTableName);
	        rowWriter.setValue("columnname", tableName3);
	        if (pushedLinked) {
	            rowWriter.setValue("name", columnName);
	            if (hasController) {
	              rowWriter.setValue("linkedto", controllerName);
	              rowWriter.setValue("linkedcombo", vte1.getValueAt("picklistvalues_validfor", i));
	            }
	          }
	        rowWriter.setValue("picklist_isactive", vte1.getValueAt("picklistvalues_active", i));
	        rowWriter.setValue("picklist_isdefault", vte1.getValueAt("picklistvalues_defaultvalue", i));
	        rowWriter.setValue("picklist_label", vte1.getValueAt("picklistvalues_label", i));
	        rowWriter.setValue("picklist_value", vte1.getValueAt("picklistvalues_value", i));
	        rowWriter.setValue("id", tableName3 + "|" + rowWriter.getValues().getValue("picklist_value"));
	        rowWriter.writeRow();
		}
	}

	@Override
	public void populateRow(ConnectionConfig data) throws ParseException {
		PropertyMap values = data.getValues();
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
