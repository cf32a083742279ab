package ZenriRel;

import java.util.ArrayList;

// DROP TABLE: deletes a custom object through the Metadata API deleteMetadata call.
public class DropTableStatement extends AbstractMetadataService implements ActionHandler {

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		initialize(request);
		String tableName = settings.get("TableName");
		if (Strings.isNullOrEmpty(tableName) && query != null) {
			tableName = query.getTableName();
		}
		if (Strings.isNullOrEmpty(tableName)) {
			throw MessageCatalog2.requiredAttributeError(request, "TableName");
		}
		String objectName = SalesforceQueryBase.getObjectInternalName(stripNames, connection, Strings.normalizeName(tableName));
		if (!Strings.endsWith(objectName, "__c", true)) {
			throw MessageCatalog2.sqlException("Only custom objects can be dropped. {0} is not a custom object.", objectName);
		}
		ArrayList<String> names = new ArrayList<String>();
		names.add(objectName);
		execute(request, settings, buildDeleteRequest("CustomObject", names), SoapCallInvoker.SoapOperation.DELETE);
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
