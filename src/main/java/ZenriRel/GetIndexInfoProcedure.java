package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The LISTINDEXES operation (Sys_Indexes): the indexes Salesforce keeps on an object, read from its columns: the Id key, unique fields and external or lookup ids.
public class GetIndexInfoProcedure implements ActionHandler {

	@Override
	public String getOperationName() {
		return "salesforceadoListIndexes";
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		String table = request.getInput("TableName");
		if (Strings.isNullOrEmpty(table)) {
			throw MessageCatalog2.dataSourceException("The TableName input is required to list indexes.");
		}
		RsbItem input = new RsbItem("_input");
		input.putValue("TableName", table);
		List<RsbItem> columns = new ArrayList<RsbItem>();
		((ApiRequestContext) request).getExecutionContext().invoke("salesforceadoListColumns", input, null, null, (context, item) -> columns.add(RsbItem.shallowCopy(item, false)));
		for (RsbItem column : columns) {
			String name = ConnectionCore.value(column, "ColumnName");
			boolean key = Strings.toBoolean(ConnectionCore.value(column, "IsKey"), false);
			boolean unique = key || Strings.toBoolean(ConnectionCore.value(column, "isunique"), false);
			boolean indexed = unique || Strings.toBoolean(ConnectionCore.value(column, "externalId"), false) || Strings.toBoolean(ConnectionCore.value(column, "idLookup"), false)
					|| Strings.toBoolean(ConnectionCore.value(column, "isindexed"), false);
			if (!indexed) {
				continue;
			}
			request.put("IndexName", key ? "PK_" + table : table + "_" + name);
			request.put("ColumnName", name);
			request.put("IsUnique", String.valueOf(unique));
			request.put("IsPrimary", String.valueOf(key));
			request.put("Type", key ? "PRIMARY" : "INDEX");
			request.put("SortOrder", "A");
			request.commitRow();
		}
	}
}
