package ZenriRel;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// The native filters of a report table taken from the query's WHERE clause, written into the report metadata sent to run the report.
public class NativeFilterSet {
	private final Expression where;
	private final DescribeResult columns;
	private final Map<String, ColumnDef> filterColumns = new LinkedHashMap<String, ColumnDef>();
	private final Map<String, String> filterValues = new LinkedHashMap<String, String>();

	public NativeFilterSet(Expression where, DescribeResult columns) {
		this.where = where;
		this.columns = columns == null ? new DescribeResult() : columns;
	}

	public void load() throws ApiException3 {
		filterColumns.clear();
		filterValues.clear();
		collect(where, LogicalOp.Unknown);
		boolean date = filterValues.containsKey("nativefilterdate");
		boolean range = filterValues.containsKey("nativefilterdaterange");
		boolean start = filterValues.containsKey("nativefilterstartdate");
		boolean end = filterValues.containsKey("nativefilterenddate");
		if ((!date || !range && (!start || !end)) && (date || range || start || end))
			throw RteExceptions.fromMessage("When filtering with NativeFilterDateColumns (NativeFilterDate, NativeFilterDateRange, NativeFilterStartDate, NativeFilterEndDate), [NativeFilterDate] should be specified and additionally, either specify [NativeFilterRange] or both [NativeFilterStartDate] AND [NativeFilterEndDate]");
	}

	private void collect(Expression condition, LogicalOp parent) throws ApiException3 {
		if (condition instanceof CompoundCriterion) {
			CompoundCriterion compound = (CompoundCriterion) condition;
			collect(compound.getLeft(), compound.getOperator());
			collect(compound.getRight(), compound.getOperator());
		} else if (condition instanceof EqualityCondition) {
			EqualityCondition comparison = (EqualityCondition) condition;
			String name = comparison.getColumnName();
			ColumnDef column = name == null ? null : columns.getColumn(name);
			if (!NativeFilterUtil.isNativeFilter(column))
				return;
			if (parent == LogicalOp.Or)
				throw RteExceptions.fromMessage("Native filters cannot be combined with OR logical operators. Please revise your filter criteria.");
			if (comparison.getOperator() != FilterOperator.EQUAL || comparison.getValue() == null)
				return;
			Value value = comparison.getValue().getNode();
			put(column, value.isNull() ? null : value.asString(null));
		}
	}

	private void put(ColumnDef column, String value) {
		String key = column.getTypeName().toLowerCase(Locale.ROOT);
		filterColumns.put(key, column);
		filterValues.put(key, value);
	}

	public boolean hasFilters() {
		return !filterValues.isEmpty();
	}

	public String toJson(String describeJson) {
		if (Strings.isEmpty(describeJson) || !hasFilters())
			return "";
		boolean date = filterValues.containsKey("nativefilterdate");
		boolean range = filterValues.containsKey("nativefilterdaterange");
		boolean start = filterValues.containsKey("nativefilterstartdate");
		boolean end = filterValues.containsKey("nativefilterenddate");
		if (date && !range && start && columns.getColumn("NativeFilterDateRange") != null)
			put(columns.getColumn("NativeFilterDateRange"), "CUSTOM");
		if (date && range && "All time".equals(filterValues.get("nativefilterdaterange")) && !start && !end) {
			if (columns.getColumn("NativeFilterStartDate") != null)
				put(columns.getColumn("NativeFilterStartDate"), null);
			if (columns.getColumn("NativeFilterEndDate") != null)
				put(columns.getColumn("NativeFilterEndDate"), null);
		}
		JsonReader describe = new JsonReader(describeJson);
		describe.moveTo("/json/reportMetadata");
		SalesforceRequestHandler json = new SalesforceRequestHandler();
		json.processInput("{\"reportMetadata\":" + describe.getText() + "}");
		json.setWritable(true);
		json.startEditing();
		for (Map.Entry<String, ColumnDef> entry : filterColumns.entrySet()) {
			ColumnDef column = entry.getValue();
			String value = NativeFilterUtil.formatFilterValue(column, filterValues.get(entry.getKey()), false);
			boolean empty = Strings.isEmpty(value);
			if (!empty && column.getLength() == 91)
				value = DateUtil.parse(value).format("yyyy-MM-dd");
			json.moveTo(StringUtils.replaceAll(column.resolve("other:xpath"), "[", "/["));
			json.writeValue(value, empty ? JsonReader.NULL : JsonReader.STRING);
			json.moveTo("/json");
			json.flush();
		}
		return json.getText();
	}
}
