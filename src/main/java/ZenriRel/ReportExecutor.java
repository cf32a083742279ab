/*
 * Runs a query against a report table. It loads the table's native filters, fetches the report
 * JSON from the analytics report URL, and maps the report's detail columns and filter values onto
 * schema columns. It then streams the fact-map rows through RowFormatter, which outputs each cell
 * and filter label and commits the rows that pass what is left of the WHERE clause.
 */
package ZenriRel;

import java.util.Enumeration;
import java.util.HashMap;

public class ReportExecutor extends SalesforceQueryBase implements Callback {

	/**
	 * Per-row listener: cellMap keys are zero-based detail-column positions, labelMap holds filter
	 * values repeated on every row, and condition is what remaining left of the WHERE clause,
	 * possibly null.
	 */
	class RowFormatter implements Listener {

		private final HashMap<Integer, ColumnDef> cellMap;
		private final HashMap labelMap;
		private final Expression condition;
		private final Evaluator evaluator;

		public RowFormatter(HashMap<Integer, ColumnDef> cellMap,
				HashMap labelMap, Expression condition, Evaluator evaluator) {
			this.cellMap = cellMap;
			this.labelMap = labelMap;
			this.condition = condition;
			this.evaluator = evaluator;
		}

		@Override
		public void onRecord(ApiRequest request) throws ApiException3 {
			ConfigMap row = request.getCurrentRow();
			Enumeration cellNames = StringUtils.integerKeys(this.cellMap);
			while (cellNames.hasMoreElements()) {
				Integer index = (Integer) cellNames.nextElement();
				ColumnDef column = this.cellMap.get(index);
				// The column's getLength value acts as a type code: for code 12 a non-null value
				// is replaced by the cell's label entry, and for currency codes the amount
				// sub-field and the plain value go to firstNonEmpty; for index 2 the keys are
				// datacells.2.value, datacells.2.label and datacells.2.value.amount.
				int type = (column).getLength();
				String key = "datacells." + index + ".value";
				String value = row.get(key);

				if (type == 12) {
					if (value != null) {
						key = "datacells." + index + ".label";
						value = row.get(key);
					}
				} else if (SoapTypes.isCurrencyType(type)) {
					key = "datacells." + index + ".value.amount";
					String amount = row.get(key);
					value = StringUtils.firstNonEmpty(amount, value);
				}
				request.setOutput(column.getTypeName(), value);
			}
			Enumeration labelNames = StringUtils.keys(this.labelMap);
			while (labelNames.hasMoreElements()) {
				String label = (String) labelNames.nextElement();
				String value = (String) this.labelMap.get(label);
				request.setOutput(label, value);
			}
			// A row is committed only when the evaluator accepts it against the remaining
			// condition; evaluation errors are wrapped by RteExceptions.
			try {
				if (evaluator.accepts(condition, row)) {
					request.commitRow();
				}
			} catch (Exception e) {
				throw RteExceptions.wrap(e);
			}
		}

	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		initialize(request);

		String tableName = request.getParameter("TableName");
		TableInfo table = ConfigParser.getTableInfo(request, tableName, true);
		String nativeFiltersXml = table.getNativeFilters();
		// Filters combine the WHERE clause with the table's filter XML, and load runs before
		// hasFilters and toJson read them.
		NativeFilterSet filters = new NativeFilterSet(this.query.getWhere(), FieldLabelResolver
				.parseFilters(request,
						nativeFiltersXml));
		filters.load();
		ServerUrlHelper instanceURL = SalesforceSessionLogin
				.getInstanceUrl(request);
		String reportID = table.getProperty("other:reportId");
		String endPoint = instanceURL.getAnalyticsReportsUrl(reportID).build(
				false);
		RequestInfo initInfo = SoapRequestFactory.newBaseRequest(request, settings);
		initInfo.setUrl(endPoint);
		initInfo.setAuthorization("Bearer " + AbstractTask.getSessionId(request));
		initInfo.setContentType(NativeFilterUtil.getContentType());
		BaseEdiHandler requester = new BaseEdiHandler(initInfo);
		String method = "GET";
		// With any native filter the report is requested by POST, with a JSON body built from the
		// report metadata; otherwise a plain GET is sent.
		boolean useBody = filters.hasFilters();
		if (useBody) {
			method = "POST";
			requester.setRequestBody(
					filters.toJson(NativeFilterUtil.loadReportMetadata(this.connection, request, table
							.getProperty("other:reportId"))));
		}
		ResponseReader responseReader = new ResponseReader();
		requester.setParser(responseReader);
		String json = null;
		try {
			json = responseReader.read(requester, method);
		} finally {
			requester.close();
		}
		DescribeResult schema = FieldLabelResolver.describeTable(this.connection, tableName);
		HashMap cellMap = new HashMap();
		HashMap labelMap = new HashMap();
		SalesforceRequestHandler jsonHandler = new SalesforceRequestHandler();
		jsonHandler.processInput(json);
		jsonHandler.setJsonMode(true);
		mapDetailColumns(jsonHandler, schema, cellMap);
		mapFilterValues(jsonHandler, schema, labelMap);
		ReportMetadataClient metaClient = new ReportMetadataClient(request);
		// Native-filter equalities were already sent to the report, so remaining drops them and
		// only the rest of the WHERE clause is checked for each row.
		RowFormatter rowWriter = new RowFormatter(cellMap, labelMap, remaining(this.query.getWhere(), schema),
				new RecordEvaluator(this.query.getColumns(), schema.getFields()));
		metaClient.setListener(rowWriter);
		metaClient.setMode(ReportMetadataClient.JSON_MODE);
		metaClient.setDelimiter(";");
		metaClient.setInput(json, "/json/factMap/T!T/rows");
		metaClient.run();
	}

	/**
	 * Only AND nodes are descended. Each side is pruned recursively, and a side reduced to null
	 * drops out: And(a, nativeEq) becomes a, and And(nativeEq, nativeEq) becomes null. An equality
	 * on a native-filter column returns null, while OR nodes and every other expression are kept
	 * whole.
	 */
	private static Expression remaining(Expression where, DescribeResult schema) {
		if (where instanceof CompoundCriterion && ((CompoundCriterion) where).getOperator() == LogicalOp.And) {
			Expression left = remaining(((CompoundCriterion) where).getLeft(), schema);
			Expression right = remaining(((CompoundCriterion) where).getRight(), schema);
			return left == null ? right : right == null ? left : new CompoundCriterion(left, LogicalOp.And, right);
		}
		if (where instanceof EqualityCondition && ((EqualityCondition) where).getColumnName() != null
				&& NativeFilterUtil.isNativeFilter(schema.getColumn(((EqualityCondition) where).getColumnName()))) {
			return null;
		}
		return where;
	}

	/**
	 * Each detail column, in report order with 1-based child index i, whose cleaned label matches
	 * a schema column label maps position i-1 to that column. The match is removed, so a repeated
	 * label binds only its first position; labels [Name, Amount] give {0: Name column, 1: Amount
	 * column}.
	 */
	private void mapDetailColumns(SalesforceRequestHandler jsonHandler, DescribeResult schema, HashMap<Integer, ColumnDef> cellMap) {
		HashMap columnMap = NativeFilterUtil.mapColumnsByLabel(schema);
		String basePath = "/json/reportMetadata/detailColumns";
		jsonHandler.moveTo(basePath);
		for (int i = 1; i <= jsonHandler.getChildCount(); i++) {
			// The handler moves into each child and back again, so getChildCount and getPath are
			// always read at the detailColumns node.
			basePath = jsonHandler.getPath();
			String path = basePath + "/[" + i + "]";
			jsonHandler.moveTo(path);
			String name = jsonHandler.getText();
			name = StringUtils.cleanValue(name, true);
			if (columnMap.containsKey(name)) {
				int index = i - 1;
				cellMap.put(index, (ColumnDef) columnMap.get(name));
				columnMap.remove(name);
			}
			jsonHandler.moveTo(basePath);
		}
	}

	/**
	 * For each native-filter column the value is read at its other:xpath, with each [ turned into
	 * /[ to match the indexed path form used above. A literal null string becomes null, and the
	 * formatted value is stored under the column's type name.
	 */
	private void mapFilterValues(SalesforceRequestHandler jsonHandler, DescribeResult schema, HashMap labelMap) throws ApiException3 {
		for (ColumnDef column : schema.getColumns()) {
			if (NativeFilterUtil.isNativeFilter(column)) {
				String xpath = column.resolve("other:xpath");
				xpath = StringUtils.replaceAll(xpath, "[",
						"/[");
				jsonHandler.moveTo(xpath);
				String value = jsonHandler.getText();
				value = StringUtils.cleanValue(value, true);
				if (StringUtils.equalsSafe(value, "null")) {
					value = null;
				}
				value = NativeFilterUtil.formatFilterValue(column, value, true);
				String name = column.getTypeName();
				labelMap.put(name, value);
			}
		}
		// An "All time" range that still carries explicit dates is reported as a custom range.
		String dateRange = (String) labelMap.get("NativeFilterDateRange");
		if (StringUtils.equalsSafe(dateRange, "All time")) {
			String startDate = (String) labelMap.get("NativeFilterStartDate");
			String endDate = (String) labelMap.get("NativeFilterEndDate");
			if (!StringUtils.isEmpty(startDate) || !StringUtils.isEmpty(endDate)) {
				labelMap.remove("NativeFilterDateRange");
				labelMap.put("NativeFilterDateRange", "Custom");
			}
		}
	}

	@Override
	public String getOperationName() {
		return null;
	}

}
