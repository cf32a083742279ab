package ZenriRel;

// The Formulas view: lists the formula (calculated) fields of the requested tables from their describeSObject results, with their formulas.
public class GetFormulasOperation extends SalesforceQueryBase implements ActionHandler, ExecuteOptions {
	private String tableName;
	private boolean definitions;

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		initialize(request);
		definitions = Strings.toBoolean(settings.get("GetDefinitions"), true);
		int count = settings.count("TableName");
		if (count == 0 || Strings.isNullOrEmpty(settings.get("TableName"))) {
			throw MessageCatalog2.requiredAttributeError(request, "TableName");
		}
		for (int i = 0; i < count; i++) {
			tableName = Strings.normalizeName(settings.getValueAt("TableName", i));
			ConfigMap inputs = new ConfigMap(settings);
			inputs.remove("TableName");
			inputs.remove("PushTableNameAs");
			inputs.put("objectname", SalesforceQueryBase.getObjectInternalName(stripNames, connection, tableName));
			context.executeWithOptions(new DescribeSObjectTag(), inputs, this);
		}
	}

	@Override
	public void process(ConfigMap field) throws ApiException3 {
		if (!Strings.toBoolean(field.get("calculated"), false)) {
			return;
		}
		context.put("TableName", tableName);
		context.put("ColumnName", field.get("name"));
		context.put("Formula", definitions ? field.get("calculatedFormula") : null);
		context.commitRow();
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
