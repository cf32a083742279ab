package ZenriRel;

// The LISTVIEWS operation: lists the views the schema catalog defines (BulkJobs, Formulas, PickListValues, ...) as read-only tables of the connection.
public class SalesforceTableCatalog implements ActionHandler {

	@Override
	public String getOperationName() {
		return "salesforceadoListViews";
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		BindOptions options = (BindOptions) request.getObject("connection");
		String wanted = request.getInput("TableName");
		for (String[] view : SalesforceSchemaCatalog.getDefault().getViews()) {
			String title = valueOf(view, "title");
			if (title == null || (!Strings.isNullOrEmpty(wanted) && !wanted.equalsIgnoreCase(title))) {
				continue;
			}
			request.put("TableName", title);
			request.put("internal", title);
			request.put("TableType", view[0]);
			request.put("Description", valueOf(view, "desc") != null ? valueOf(view, "desc") : valueOf(view, "description"));
			request.put("IsInsertable", Strings.defaultIfEmpty(valueOf(view, "other:isInsertable"), "false"));
			request.put("IsUpdateable", Strings.defaultIfEmpty(valueOf(view, "other:isUpdateable"), "false"));
			request.put("IsDeletable", Strings.defaultIfEmpty(valueOf(view, "other:isDeletable"), "false"));
			request.put("BaseCatalogName", options == null ? null : options.getCatalogName());
			request.put("BaseSchemaName", options == null ? null : options.getSchemaName());
			request.commitRow();
		}
		if (options != null && options.getBoolean("IncludeReports", false)) {
			listReports(request, options, wanted);
		}
	}

	private static void listReports(ApiRequest request, BindOptions options, String wanted) throws ApiException3 {
		SalesforceSessionLogin.login(request, request.getConfig());
		SalesforceRequestHandler json = new SalesforceRequestHandler();
		json.processInput(NativeFilterUtil.getJson(request, SalesforceSessionLogin.getInstanceUrl(request).getDataServicesUrl()
				.addPathSegments(new String[] { "analytics", "reports" }).build(false)));
		json.setJsonMode(true);
		json.moveTo("/json");
		int count = json.getChildCount();
		for (int i = 1; i <= count; i++) {
			String id = json.getString("[" + i + "]/id");
			String name = json.getString("[" + i + "]/name").trim().replaceAll("[^A-Za-z0-9_]+", "_");
			if (!Strings.isNullOrEmpty(wanted) && !wanted.equalsIgnoreCase(name)) {
				continue;
			}
			request.put("TableName", name);
			request.put("internal", id);
			request.put("TableType", "VIEW");
			request.put("Description", json.getString("[" + i + "]/name"));
			request.put("IsInsertable", "false");
			request.put("IsUpdateable", "false");
			request.put("IsDeletable", "false");
			request.put("isReport", "true");
			request.put("other:reportId", id);
			request.put("BaseCatalogName", options.getCatalogName());
			request.put("BaseSchemaName", options.getSchemaName());
			request.commitRow();
		}
	}

	private static String valueOf(String[] view, String name) {
		for (int i = 1; i + 1 < view.length; i += 2) {
			if (view[i].equalsIgnoreCase(name)) {
				return view[i + 1];
			}
		}
		return null;
	}
}
